/*
 * Sends service requests from taps on served screens and checks both what reaches the server in
 * received and what the answer changes on screen. form builds three members of the "form" group
 * and a Send button posting to /submit. The answers are modify documents that add, remove or merge
 * nodes. The cache test works on Volley's cache through QueueManager and drops the network with
 * the shadow ConnectivityManager. The error test checks the toast and the country header.
 */
package com.zallato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import app.network.QueueManager;

import com.android.volley.Cache;
import com.zallato.activities.DynamicActivity;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Service requests from a tap, their answers, the offline cache and errors. */
public class RequestTest extends AppTest {

    private String form() {
        // The CheckBox starts checked, so "true" is sent without any interaction.
        return screen(node("EditText", "name", "serviceGroup", "form"),
                node("CheckBox", "agree", "serviceGroup", "form", "checked", "true"),
                node("DatePicker", "day", "serviceGroup", "form"),
                node("Button", "send", "text", "Send", "service", base + "/submit", "serviceGroup", "form"));
    }

    @Test
    public void tapSendsGroupValuesAndAnswerChangesScreen() throws Exception {
        // The answer adds "thanks" under the layout, removes "agree", and merges new text into
        // "send".
        answers.put("/submit", "{\"tag\":\"screen\",\"id\":\"s\",\"modify\":\"true\",\"children\":["
                + "{\"tag\":\"TextView\",\"id\":\"thanks\",\"parentid\":\"layout\",\"modify\":\"add\",\"attributes\":[{\"name\":\"text\",\"value\":\"Thanks\"}]},"
                + "{\"tag\":\"CheckBox\",\"id\":\"agree\",\"modify\":\"remove\"},"
                + "{\"tag\":\"Button\",\"id\":\"send\",\"modify\":\"merge\",\"attributes\":[{\"name\":\"text\",\"value\":\"Sent\"}]}]}");
        DynamicActivity activity = launchOn("/form", form());
        EditText name = view(activity, "name");
        name.setText("Ada");
        ((DatePicker) view(activity, "day")).updateDate(2020, 2, 5);
        Button send = view(activity, "send");
        send.performClick();
        idleUntil(() -> view(activity, "thanks") != null);

        // Once the answer has been applied, the last request received is the /submit one.
        Received request = received.get(received.size() - 1);
        assertEquals("/submit", request.path);
        JSONObject values = new JSONObject(request.body);
        assertEquals("Ada", values.getString("name"));
        assertEquals("true", values.getString("agree"));
        assertEquals("5/3/2020", values.getString("day"));
        assertEquals("0.9.6-vivlos-STAGE", request.headers.getFirst("X-Appstream-Version"));
        assertTrue(request.headers.getFirst("X-UUID").length() > 0);
        // Under the default US locale the header holds the three-letter country code "USA".
        assertEquals("USA", request.headers.getFirst("X-DisplayCountry"));

        assertEquals("Thanks", ((TextView) view(activity, "thanks")).getText().toString());
        assertNull(view(activity, "agree"));
        // The merged text changes the existing Button instance rather than replacing it.
        assertEquals("Sent", send.getText().toString());
    }

    private long requestsTo(String path) {
        return received.stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void offlineOrForcedRequestIsAnsweredFromCache() throws Exception {
        // The answer merges the text "Saved" into the status view.
        answers.put("/submit", "{\"modify\":\"merge\",\"tag\":\"TextView\",\"id\":\"status\",\"attributes\":[{\"name\":\"text\",\"value\":\"Saved\"}]}");
        // The Cache-Retrieval-Strategy view sits in the "cached" group, so its id and text travel
        // with the forced button's request.
        DynamicActivity activity = launchOn("/form", screen(node("TextView", "status"),
                node("EditText", "name", "serviceGroup", "form"),
                node("Button", "send", "service", base + "/submit", "serviceGroup", "form"),
                node("TextView", "Cache-Retrieval-Strategy", "text", "No-Connection-Check", "serviceGroup", "cached"),
                node("Button", "forced", "service", base + "/zipped", "serviceGroup", "cached")));
        TextView status = view(activity, "status");
        view(activity, "send").performClick();
        idleUntil(() -> status.getText().length() > 0);
        // The first tap reaches the server exactly once.
        assertEquals(1, requestsTo("/submit"));

        // Offline, the answer Volley kept is given again, and nothing is sent.
        status.setText("");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is kept so it can be restored later.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the next tap is answered from Volley's cache, and the count of
        // requests to /submit stays at one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        view(activity, "send").performClick();
        idleUntil(() -> status.getText().length() > 0);
        assertEquals("Saved", status.getText().toString());
        assertEquals(1, requestsTo("/submit"));
        assertEquals("Retrieved from Cache. Expires in 2.0 days.", ShadowToast.getTextOfLatestToast());

        // Online, a request carrying Cache-Retrieval-Strategy: No-Connection-Check takes a cached
        // gzip answer.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // A gzip copy of the answer, with "Saved" changed to "Zipped", shows on screen which
        // answer was used.
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(answers.get("/submit").replace("Saved", "Zipped").getBytes("UTF-8"));
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = zipped.toByteArray();
        // The gzip Content-Encoding header means the cached bytes must be unzipped before the
        // answer is read.
        entry.responseHeaders = Collections.singletonMap("Content-Encoding", "gzip");
        // The ttl lies 86 400 000 ms (one day) ahead, so the entry is still fresh.
        entry.ttl = System.currentTimeMillis() + 86_400_000L;
        String gatewayUrl = Uri.parse("http://127.0.0.1:8642/gateway").buildUpon().appendPath("1").appendPath("0").appendPath("0")
                .appendPath("127").appendQueryParameter("url", base + "/zipped").build().toString();
        // The key must match what the request for /zipped builds. Otherwise the entry is never
        // found and a request would reach /zipped.
        QueueManager.getInstance(activity).getQueue().getCache().put("1-" + gatewayUrl, entry);
        view(activity, "forced").performClick();
        idleUntil(() -> status.getText().toString().equals("Zipped"));
        assertEquals("Zipped", status.getText().toString());
        // Zero requests to /zipped show that the cached entry alone answered.
        assertEquals(0, requestsTo("/zipped"));
    }

    @Test
    public void errorAnswerIsShown() throws Exception {
        DynamicActivity activity = launchOn("/form", screen(node("Button", "send", "service", base + "/missing", "serviceGroup", "form")));
        // A region with no three-letter code is sent as it is.
        Locale.setDefault(new Locale("es", "419"));
        view(activity, "send").performClick();
        // No answer is stored for /missing, so the request fails and a toast appears.
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(1, requestsTo("/missing"));
        // The Locale set after launch applies to this request's header.
        assertEquals("419", received.get(received.size() - 1).headers.getFirst("X-DisplayCountry"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Request failed"));
    }
}
