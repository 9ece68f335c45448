/*
 * Taps buttons whose "open" action names an Activity:url, and checks the intents the activity
 * records, including the fallback when nothing resolves a scheme. It then loads WebViews and
 * checks the headers, cookies and data they were given. A script is simulated by calling the
 * AppStream bridge from a separate thread, and the test waits for the request, started activity
 * and toast that this produces. Finally it checks that the bridge is removed and restored as
 * navigation leaves and returns to the first page's origin.
 */
package com.zallato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.bridge.JsBridge;

import com.zallato.activities.DynamicActivity;
import com.zallato.core.AppStreamApp;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Activities started from a url, and web pages with the AppStream bridge. */
public class ExternalWebTest extends AppTest {

    private static Intent tap(DynamicActivity activity, String id) {
        view(activity, id).performClick();
        // Robolectric only records started activities; this pops the latest one and gives null if
        // the tap started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachKindOfUrlStartsItsIntent() throws Exception {
        DynamicActivity activity = launchOn("/links", screen(
                node("Button", "web", "onAction", "open", "Activity:url", "https://example.org/page"),
                node("Button", "call", "onAction", "open", "Activity:url", "tel:555"),
                node("Button", "video", "onAction", "open", "Activity:url", "vnd.youtube:abc"),
                node("Button", "share", "onAction", "open", "Activity:url", "share"),
                node("Button", "upgrade", "onAction", "open", "Activity:url", "upgrade")));

        Intent web = tap(activity, "web");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/page", web.getDataString());
        // A tel: url turns into a dial intent rather than a view intent.
        assertEquals(Intent.ACTION_DIAL, tap(activity, "call").getAction());

        // Without an app for vnd.youtube, the browser gets the watch page.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent watch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=abc"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(watch, new ResolveInfo());
        assertEquals("https://www.youtube.com/watch?v=abc", tap(activity, "video").getDataString());
        // Checking is turned off again so the later taps are recorded without registered
        // resolvers.
        shadowOf(activity.getApplication()).checkActivities(false);

        Intent chooser = tap(activity, "share");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppStreamApp.getShareText(), share.getStringExtra(Intent.EXTRA_TEXT));

        Intent upgrade = tap(activity, "upgrade");
        assertEquals(AppStreamApp.getInstallUrl(), upgrade.getDataString());
        // getFlags must equal exactly these two flags, so the intent may carry no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, upgrade.getFlags());
    }

    @Test
    public void pageLoadsWithHeadersAndItsScriptReachesTheApp() throws Exception {
        String page = base + "/page.html";
        // Giving /save an answer makes the bridge's request succeed with 200 instead of a 404.
        answers.put("/save", "{}");
        // A cookie the app's connections took from a server, to be copied into the WebView's.
        AppStreamApp.getInstance().getCookieManager().put(URI.create(base + "/"), Map.of("Set-Cookie", List.of("session=s1")));
        DynamicActivity activity = launchOn("/web", screen(
                node("EditText", "name", "text", "Ada", "serviceGroup", "form"),
                node("WebView", "page", "loadUrl", page, "enableJavascript", "true", "syncCookies", "true"),
                node("WebView", "data", "loadData", "<b>hi</b>", "mimeType", "text/plain", "encoding", "base64")));
        ShadowWebView shadow = shadowOf((WebView) view(activity, "page"));
        assertEquals(page, shadow.getLastLoadedUrl());
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        assertEquals(AppStreamApp.getDeviceUuid(), headers.get("X-UUID"));
        assertEquals("0.9.6-demo-STAGE", headers.get("X-Appstream-Version"));
        assertEquals("session=s1", CookieManager.getInstance().getCookie(base + "/"));
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view(activity, "data")).getLastLoadDataWithBaseURL();
        assertEquals("<b>hi</b>", data.data);
        assertEquals("text/plain", data.mimeType);
        assertEquals("base64", data.encoding);

        // The page's script calls the bridge on the WebView's JavaBridge thread.
        JsBridge bridge = (JsBridge) shadow.getJavascriptInterface("AppStream");
        // The bridge is called from a looper other than the main one, so the app has to bring the
        // work back to the main thread itself.
        HandlerThread javaBridge = new HandlerThread("JavaBridge");
        javaBridge.start();
        new Handler(javaBridge.getLooper()).post(() -> {
            bridge.fireExternalActivity("tel:777");
            bridge.fireRequest("form", base + "/save", "[{\"key\":\"color\",\"value\":\"red\"}]");
            bridge.showToast("Hello");
        });
        // quitSafely lets the posted calls run first, and join waits for the thread to end, so all
        // three calls have been made before the test waits.
        javaBridge.quitSafely();
        javaBridge.join();
        // The request is sent asynchronously, so the looper is polled until the server has logged
        // /save.
        idleUntil(() -> received.stream().anyMatch(r -> r.path.equals("/save")));
        assertEquals("tel:777", shadowOf(activity).getNextStartedActivity().getDataString());
        // The last request logged is taken to be the /save call.
        JSONObject values = new JSONObject(received.get(received.size() - 1).body);
        assertEquals("red", values.getString("color"));
        // The name comes from the EditText in service group "form", merged with the values passed
        // by the script.
        assertEquals("Ada", values.getString("name"));
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());

        // The bridge stays only while the page is on the first page's origin.
        WebView webView = view(activity, "page");
        // Navigating to another origin drops the AppStream interface.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, request("https://other.example/"));
        assertNull(shadow.getJavascriptInterface("AppStream"));
        // Coming back to the first page's origin adds the interface again, and the page is loaded
        // through loadUrl.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, request(base + "/next.html"));
        assertNotNull(shadow.getJavascriptInterface("AppStream"));
        assertTrue(shadow.getLastLoadedUrl().endsWith("/next.html"));
    }

    private static WebResourceRequest request(String url) {
        // A top-frame GET with a user gesture that is not a redirect; only getUrl varies between
        // calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
