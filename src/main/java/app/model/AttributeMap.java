/*
 * A screen node that is both a link in a tree and a bag of attributes, and that ties itself to a
 * ViewRegistry so that assigning a view id fills the registry's view maps. Children form a singly
 * linked sibling list starting at firstChild, so adding, finding and detaching all walk that list.
 */
package app.model;

import java.util.HashMap;

/**
 * One node of a screen tree: its tag, id, text and attributes, the id of the view built for it,
 * and its links to parent, first child and next sibling.
 */
public class AttributeMap {

    private String tag;
    private String id;
    private String text;
    /**
     * Created empty for each node and handed out live by getAttributes.
     */
    private HashMap<String, String> attributes = new HashMap<String, String>();
    // No view is built yet while this stays -1.
    private int uniqueId = -1;
    /**
     * Without a registry, setUniqueId only records the id.
     */
    private ViewRegistry registry;

    public AttributeMap parent;
    public AttributeMap firstChild;
    public AttributeMap nextSibling;

    public String getTag()             { return tag; }
    public String getId()              { return id; }
    public String getText()            { return text; }
    public int getUniqueId()           { return uniqueId; }
    public AttributeMap getFirstChild() { return firstChild; }

    public void setTag(String tag)     { this.tag = tag; }
    public void setId(String id)       { this.id = id; }
    public void setText(String text)   { this.text = text; }
    public void setRegistry(ViewRegistry registry) { this.registry = registry; }

    /**
     * The map itself, so changes made by callers are the node's attributes.
     */
    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Returns null when the attribute is absent.
     */
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * Records the id of the view built for this node, and registers that view id with the node id
     * and, for a radio button, as its radio value.
     */
    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
        // The registry must be set before the view id is assigned; otherwise the view is never
        // mapped back to this node.
        if (registry != null) {
            registry.getViewIdMap().put(uniqueId, id);
            if ("RadioButton".equalsIgnoreCase(tag)) {
                // A radio button's value is its node id, so checking it reports that id.
                registry.getRadioValues().put(uniqueId, id);
            }
        }
    }

    /**
     * Appends child after the last child and makes this node its parent.
     */
    public void addChild(AttributeMap child) {
        // Appending walks the whole sibling list; the child's own nextSibling is kept, so a child
        // still linked elsewhere brings its later siblings along and should be detached first.
        child.parent = this;
        if (firstChild == null) {
            firstChild = child;
        } else {
            AttributeMap last = firstChild;
            while (last.nextSibling != null) {
                last = last.nextSibling;
            }
            last.nextSibling = child;
        }
    }

    /**
     * Searches this node and its subtree, depth first, for the node with the given id; null when
     * there is none.
     */
    public AttributeMap findNode(String nodeId) {
        // nodeId must not be null; a node with a null id never matches, and with duplicate ids the
        // first node in pre-order wins.
        if (nodeId.equals(id)) {
            return this;
        }
        for (AttributeMap child = firstChild; child != null; child = child.nextSibling) {
            AttributeMap found = child.findNode(nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Unlinks this node from its parent's children.
     */
    public void detach() {
        if (parent != null) {
            if (parent.firstChild == this) {
                parent.firstChild = nextSibling;
            } else {
                AttributeMap previous = parent.firstChild;
                // Expects this node to be in the parent's list; if it is not, the walk reaches
                // null and throws NullPointerException.
                while (previous.nextSibling != this) {
                    previous = previous.nextSibling;
                }
                previous.nextSibling = nextSibling;
            }
        }
        // Clearing both links lets the node be added elsewhere with addChild; its own children
        // stay attached to it.
        parent = null;
        nextSibling = null;
    }
}
