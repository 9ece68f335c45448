package com.zallato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.attr.ContentDecoder;
import app.attr.ValueParser;
import app.model.AttributeMap;
import app.model.ViewRegistry;
import app.parse.ScreenParser;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen model and the attribute readers the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void parsedScreenIsRegisteredAndGivesTheSameTreeBack() throws Exception {
        // Leaves with empty children and one attribute a node, as toJson writes them.
        JSONObject document = new JSONObject(AppTest.withChildren(AppTest.node("screen", "s", "title", "T"),
                AppTest.withChildren(AppTest.node("ConstraintLayout", "layout"),
                        AppTest.withChildren(AppTest.node("EditText", "name", "stateVariable", "who")),
                        AppTest.withChildren(AppTest.node("RadioButton", "yes", "serviceGroup", "form"))),
                AppTest.withChildren(AppTest.node("menu", "options_menu"), AppTest.withChildren(AppTest.node("item", "first", "id", "7")))));
        ViewRegistry registry = new ViewRegistry();
        AttributeMap screen = ScreenParser.parse(document, registry);

        assertEquals(document.toString(), ScreenParser.toJson(screen).toString());
        assertSame(screen, registry.getNodeMap().get(registry.getWidgetIds().get(0)));
        AttributeMap radio = screen.findNode("yes");
        assertSame(screen.findNode("layout"), radio.parent);
        assertEquals("first", registry.getIndexMap().get(7));
        assertEquals("[yes]", registry.getServiceGroups().get("form").getIds().toString());
        assertEquals("[name]", registry.getStateVariables().get("who").getIds().toString());

        radio.setUniqueId(41);
        assertEquals("yes", registry.getViewIdMap().get(41));
        assertEquals("yes", registry.getRadioValues().get(41));
        radio.detach();
        assertEquals(null, screen.findNode("yes"));
        assertEquals(null, screen.findNode("name").nextSibling);
    }

    @Test
    public void unreadableValuesGiveTheFallback() {
        assertEquals(12, ValueParser.parseInt("12", -1));
        assertEquals(-1, ValueParser.parseInt("12dp", -1));
        assertEquals(-1, ValueParser.parseInt(null, -1));
        assertEquals(1.5f, ValueParser.parseFloat("1.5", 0), 0);
        assertEquals(3f, ValueParser.parseFloat("x", 3), 0);
        assertEquals(3f, ValueParser.parseFloat(null, 3), 0);
        assertTrue(ValueParser.parseBoolean("TRUE", false));
        assertFalse(ValueParser.parseBoolean("false", true));
        assertTrue(ValueParser.parseBoolean("yes", true));
        assertEquals(50f, ValueParser.parseDimension("big", 50), 0);
        assertEquals(ValueParser.dpToPx(12), ValueParser.parseDimension("12dp", 50), 0.01);
        assertEquals(7f, ValueParser.parseDimension("7px", 50), 0);
        assertArrayEquals(new int[] {0xFFFF0000, 0xFF00FF00}, ValueParser.parseColors("#FF0000, #00FF00"));
        assertArrayEquals(new CharSequence[] {"a", "b"}, ValueParser.parseItems("a,b"));
    }

    @Test
    public void gzipAndDeflateBodiesAreDecoded() throws Exception {
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write("{\"a\":1}".getBytes("UTF-8"));
        }
        ByteArrayOutputStream deflate = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflate)) {
            out.write("{\"b\":2}".getBytes("UTF-8"));
        }
        assertEquals("{\"a\":1}", ContentDecoder.decode("gzip", gzip.toByteArray()));
        assertEquals("{\"b\":2}", ContentDecoder.decode("Deflate", deflate.toByteArray()));
    }
}
