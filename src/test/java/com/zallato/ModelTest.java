/*
 * Parses a JSON screen into an AttributeMap tree, writes it back, and checks the ViewRegistry that
 * the parse fills as it goes. The registry receives the widget ids in order, item ids, service
 * groups and state variables. Later setUniqueId and detach update the tree and the registry
 * together.
 */
package com.zallato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.model.AttributeMap;
import app.model.ViewRegistry;
import app.parse.ScreenParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen model the jobs rest on. */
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

        // The round trip only compares equal because the document is shaped exactly as toJson
        // writes it.
        assertEquals(document.toString(), ScreenParser.toJson(screen).toString());
        // The first registered widget id is that of the screen node itself.
        assertSame(screen, registry.getNodeMap().get(registry.getWidgetIds().get(0)));
        AttributeMap radio = screen.findNode("yes");
        assertSame(screen.findNode("layout"), radio.parent);
        // The item's numeric id 7 maps back to its node id.
        assertEquals("first", registry.getIndexMap().get(7));
        assertEquals("[yes]", registry.getServiceGroups().get("form").getIds().toString());
        assertEquals("[name]", registry.getStateVariables().get("who").getIds().toString());

        // Setting a unique id registers the node in the view id map and, because it is a radio
        // button, in the radio values.
        radio.setUniqueId(41);
        assertEquals("yes", registry.getViewIdMap().get(41));
        assertEquals("yes", registry.getRadioValues().get(41));
        // Detaching unlinks the node from its parent and from the sibling chain, so "name", whose
        // next sibling was "yes", now has none.
        radio.detach();
        assertEquals(null, screen.findNode("yes"));
        assertEquals(null, screen.findNode("name").nextSibling);
    }
}
