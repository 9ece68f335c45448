package com.zallato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zallato.activities.DynamicActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Service requests from a tap, their answers, the offline cache and errors. */
public class RequestTest extends AppTest {

    private String form() {
        return screen(node("EditText", "name", "serviceGroup", "form"),
                node("CheckBox", "agree", "serviceGroup", "form", "checked", "true"),
                node("Button", "send", "text", "Send", "service", base + "/submit", "serviceGroup", "form"));
    }

    @Test
    public void tapSendsGroupValuesAndAnswerChangesScreen() throws Exception {
        answers.put("/submit", "{\"tag\":\"screen\",\"id\":\"s\",\"modify\":\"true\",\"children\":["
                + "{\"tag\":\"TextView\",\"id\":\"thanks\",\"parentid\":\"layout\",\"modify\":\"add\",\"attributes\":[{\"name\":\"text\",\"value\":\"Thanks\"}]},"
                + "{\"tag\":\"CheckBox\",\"id\":\"agree\",\"modify\":\"remove\"},"
                + "{\"tag\":\"Button\",\"id\":\"send\",\"modify\":\"merge\",\"attributes\":[{\"name\":\"text\",\"value\":\"Sent\"}]}]}");
        DynamicActivity activity = launchOn("/form", form());
        EditText name = view(activity, "name");
        name.setText("Ada");
        Button send = view(activity, "send");
        send.performClick();
        idleUntil(() -> view(activity, "thanks") != null);

        Received request = received.get(received.size() - 1);
        assertEquals("/submit", request.path);
        JSONObject values = new JSONObject(request.body);
        assertEquals("Ada", values.getString("name"));
        assertEquals("true", values.getString("agree"));
        assertEquals("0.9.6-vivlos-STAGE", request.headers.getFirst("X-Appstream-Version"));
        assertTrue(request.headers.getFirst("X-UUID").length() > 0);
        assertEquals("USA", request.headers.getFirst("X-DisplayCountry"));

        assertEquals("Thanks", ((TextView) view(activity, "thanks")).getText().toString());
        assertNull(view(activity, "agree"));
        assertEquals("Sent", send.getText().toString());
    }
}
