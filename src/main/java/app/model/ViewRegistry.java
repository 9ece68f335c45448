/*
 * Holds the lookup tables for one screen. Builders fill them while reading a screen document and
 * creating views, and event handlers read them to go from a view or menu item id to a node id, and
 * from there to the node. Every getter hands out the live collection, so callers change the
 * registry by changing what they receive.
 */
package app.model;

import app.index.ServiceGroupIndex;
import app.index.StateVariableIndex;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Everything known about the screen on show: its root node, every node by id in parse order, the
 * service groups and state variables, the menu items' numeric ids, and the ids of the views built
 * for nodes.
 */
public class ViewRegistry {

    private AttributeMap rootNode;
    /**
     * Node ids in the order they were parsed.
     */
    private ArrayList<String> widgetIds = new ArrayList<String>();
    /**
     * Node id to node; handlers resolve every id they look up through this map.
     */
    private HashMap<String, AttributeMap> nodeMap = new HashMap<String, AttributeMap>();
    private HashMap<String, ServiceGroupIndex> serviceGroups = new HashMap<String, ServiceGroupIndex>();
    private HashMap<String, StateVariableIndex> stateVariables = new HashMap<String, StateVariableIndex>();
    // menu item id -> node id
    private HashMap<Integer, String> indexMap = new HashMap<Integer, String>();
    // view id -> node id
    private HashMap<Integer, String> viewIdMap = new HashMap<Integer, String>();
    // radio button view id -> its value
    private HashMap<Integer, String> radioValues = new HashMap<Integer, String>();

    /**
     * Null until a screen has been read; onCreateOptionsMenu checks it before building a menu.
     */
    public AttributeMap getRootNode()                              { return rootNode; }
    public ArrayList<String> getWidgetIds()                        { return widgetIds; }
    public HashMap<String, AttributeMap> getNodeMap()              { return nodeMap; }
    public HashMap<String, ServiceGroupIndex> getServiceGroups()   { return serviceGroups; }
    public HashMap<String, StateVariableIndex> getStateVariables() { return stateVariables; }
    public HashMap<Integer, String> getIndexMap()                  { return indexMap; }
    public HashMap<Integer, String> getViewIdMap()                 { return viewIdMap; }
    public HashMap<Integer, String> getRadioValues()               { return radioValues; }

    public void setRootNode(AttributeMap rootNode) { this.rootNode = rootNode; }
}
