/*
 * Base for the app tests. Before each test it starts the shared gateway once per run and a fresh
 * service server, which logs every request into received and answers from answers. A test builds a
 * screen document with node, withChildren and screen, and puts it in answers. It then launches the
 * app through the real path, WelcomeActivity then DynamicActivity, and runs the main looper until
 * the widget tree is built. view then finds the built widgets by their node id.
 */
package com.zallato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.zallato.activities.DynamicActivity;
import com.zallato.activities.WelcomeActivity;

import gateway.GatewayServer;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as it runs for a user: the gateway stand-in on the manifest's 127.0.0.1:8642, and a
 * service server on 127.0.0.1 that answers with the documents a test gives it and records what it
 * receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Document body per request path. Tests fill it before launching and the server's handler
     * reads it off the test thread, hence a concurrent map.
     */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Every request in arrival order, appended by the server while the test thread reads it.
     */
    protected final List<Received> received = new CopyOnWriteArrayList<>();
    protected HttpServer server;
    protected String base;

    public static class Received {
        public String path;
        public Headers headers;
        public String body;
    }

    @Before
    public void startServers() throws Exception {
        try {
            GatewayServer.start(8642, new File("src/main/screens"));
        } catch (BindException alreadyServing) {
            // started by an earlier test of this run
        }
        // Port 0 lets the system pick a free port, so each test gets its own server; base is built
        // from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Received request = new Received();
            request.path = exchange.getRequestURI().getPath();
            request.headers = exchange.getRequestHeaders();
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(request);
            // A path with no answer still gets the body "{}", but with status 404.
            String answer = answers.get(request.path);
            byte[] bytes = (answer != null ? answer : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.getResponseHeaders().add("Cache-Control", "max-age=172800");
            exchange.sendResponseHeaders(answer != null ? 200 : 404, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // If the condition never holds, the loop ends after 10 s without failing, and the caller's
        // next assertion reports it. The sleep gives work on other threads time to finish and post
        // back to the looper.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app on the screen at url (the app's own with null) and waits until it shows. */
    protected static DynamicActivity launch(String url) throws InterruptedException {
        Intent intent = new Intent();
        if (url != null) {
            intent.putExtra("context", url);
        }
        return launch(intent);
    }

    /** Launches the app with this intent to its launcher and waits until the screen shows. */
    protected static DynamicActivity launch(Intent intent) throws InterruptedException {
        return start(intent).get();
    }

    /** As launch, keeping the controller that drives the activity's lifecycle. */
    protected static ActivityController<DynamicActivity> start(Intent intent) throws InterruptedException {
        // setup runs WelcomeActivity's onCreate, whose startActivity Robolectric only records. The
        // intent it built is therefore taken from the shadow and used to create DynamicActivity
        // directly.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        Intent started = shadowOf(welcome).getNextStartedActivity();
        ActivityController<DynamicActivity> controller = Robolectric.buildActivity(DynamicActivity.class, started).setup();
        // The root node is set only some time after setup returns, so it is polled for.
        idleUntil(() -> controller.get().widgetTree.getRootNode() != null);
        return controller;
    }

    /** A document node: {tag, id, attributes: [{name, value}...]} from name, value pairs. */
    protected static String node(String tag, String id, String... attributes) {
        // Strings are pasted in unescaped, so none may hold quotes or backslashes. Attributes come
        // in pairs: an odd count throws at attributes[i + 1]. Example: node("TextView", "t",
        // "text", "none") gives
        // {"tag":"TextView","id":"t","attributes":[{"name":"text","value":"none"}]}.
        StringBuilder json = new StringBuilder("{\"tag\":\"" + tag + "\",\"id\":\"" + id + "\",\"attributes\":[");
        for (int i = 0; i < attributes.length; i += 2) {
            json.append(i > 0 ? "," : "").append("{\"name\":\"").append(attributes[i]).append("\",\"value\":\"").append(attributes[i + 1]).append("\"}");
        }
        return json.append("]}").toString();
    }

    /** The node with these children. */
    protected static String withChildren(String node, String... children) {
        // Cuts the node's closing brace, appends the children array and closes it again, so the
        // node must come from node and not have children yet.
        return node.substring(0, node.length() - 1) + ",\"children\":[" + String.join(",", children) + "]}";
    }

    /** A screen titled "Test" whose ConstraintLayout "layout" holds the views. */
    protected static String screen(String... views) {
        return withChildren(node("screen", "s", "title", "Test"), withChildren(node("ConstraintLayout", "layout"), views));
    }

    /** The view built for the node id. */
    protected static <T extends View> T view(Activity activity, String id) {
        // Matches the view whose tag equals the node id; gives null when none does, and the cast
        // to T is unchecked.
        return activity.getWindow().getDecorView().findViewWithTag(id);
    }

    /** Serves document at path and launches the app on it. */
    protected DynamicActivity launchOn(String path, String document) throws InterruptedException {
        answers.put(path, document);
        return launch(base + path);
    }
}
