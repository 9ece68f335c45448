/*
 * Turns a JSON layout tree into AttributeMap nodes, recording each node into the given
 * ViewRegistry, and turns a node tree back into JSON. parse accepts only a root tagged screen;
 * parseScreen then recurses depth-first, adding each node to the widget id list and node map,
 * items to an index by numeric id, and nodes with serviceGroup or stateVariable attributes to
 * per-name indexes. toJson writes the same tag, id, text, attributes and children shape.
 */
package app.parse;

import app.attr.ValueParser;
import app.index.ServiceGroupIndex;
import app.index.StateVariableIndex;
import app.model.AttributeMap;
import app.model.ViewRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ScreenParser {
    public static AttributeMap parse(JSONObject jsonScreen,ViewRegistry registry) throws JSONException {
        // A root not tagged screen yields an empty node bound to the registry, with nothing
        // registered.
        AttributeMap screen = new AttributeMap();
        screen.setRegistry(registry);

        if(jsonScreen.has("tag") && jsonScreen.getString("tag").equals("screen")){
            return parseScreen(jsonScreen,registry);
        }

        return screen;
    }

    public static AttributeMap parseScreen(JSONObject jsonScreen,ViewRegistry registry) throws JSONException{
        ArrayList<String> itemIds = registry.getWidgetIds();
        HashMap<String , AttributeMap> items = registry.getNodeMap();
        HashMap<String, ServiceGroupIndex> serviceGroups = registry.getServiceGroups();
        HashMap<String, StateVariableIndex> stateVariables = registry.getStateVariables();

        AttributeMap screen = new AttributeMap();
        screen.setRegistry(registry);
        screen.setTag(jsonScreen.getString("tag"));
        // tag and id are required; getString throws JSONException when either is missing, which
        // aborts the whole parse.
        screen.setId(jsonScreen.getString("id"));
        // Ids are appended in pre-order, a parent before its children; a repeated id is listed
        // again, while the node map keeps the later node.
        itemIds.add(screen.getId());

        if(jsonScreen.has("text")){
            screen.setText(jsonScreen.getString("text"));
        }

        if(jsonScreen.has("attributes")){
            JSONArray attributesArray = jsonScreen.getJSONArray("attributes");
            ArrayList<Object> values = new ArrayList<Object>();
            String serviceGroup = null;
            String stateVariable = null;
            for(int j=0;j< attributesArray.length();j++){
                JSONObject attribute = attributesArray.getJSONObject(j);
                String name = null;
                // An attribute lacking name or value is not stored on the node; a serviceGroup or
                // stateVariable entry with no value resets that variable to null.
                if(attribute.has("name")){
                    name = attribute.getString("name");
                }
                String value = null;
                if(attribute.has("value")){
                    value = attribute.getString("value");
                }

                if(name != null && value != null){
                    screen.setAttribute(name,value);
                }

                // items are also indexed by their numeric id
                if(screen.getTag().equals("item") && "id".equals(name)){
                    // Item nodes are also entered in the node map here, before the general put
                    // after the loop; both put the same node under the same id.
                    registry.getIndexMap().put(ValueParser.parseInt(value, 0), screen.getId());
                    //put it in items array by id
                    registry.getNodeMap().put(screen.getId(),screen);
                }

                //If has attribute serviceGroup
                if("serviceGroup".equals(name)){
                    // With several serviceGroup attributes the last one wins, so each node joins
                    // at most one group.
                    serviceGroup = value;
                }

                //If has attribute stateVariable
                if("stateVariable".equals(name)){
                    stateVariable = value;
                }
            }

            if(serviceGroup!= null){
                // The first node naming a group creates its index; later ones are appended, and a
                // repeated id is ignored by add.
                if(serviceGroups.containsKey(serviceGroup)){
                    ServiceGroupIndex v = serviceGroups.get(serviceGroup)   ;
                    v.add(screen.getId());
                    v.setKey(serviceGroup);
                }else{
                    ServiceGroupIndex g = new ServiceGroupIndex();
                    g.setKey(serviceGroup);
                    g.add(screen.getId());
                    serviceGroups.put(serviceGroup,g);
                }
            }

            if(stateVariable!= null){
                // State variables are indexed the same way, separately from service groups, so one
                // node can appear in both.
                if(stateVariables.containsKey(stateVariable)){
                    StateVariableIndex v = stateVariables.get(stateVariable);
                    v.add(screen.getId());
                    v.setKey(stateVariable);
                }else{
                    StateVariableIndex g = new StateVariableIndex();
                    g.setKey(stateVariable);
                    g.add(screen.getId());
                    stateVariables.put(stateVariable,g);
                }

            }
        }
        //put it in items array by id
        items.put(screen.getId(),screen);

        // if has children
        if( jsonScreen.has("children")){
            JSONArray children = jsonScreen.getJSONArray("children");
            // All children are parsed before any is attached, so a failure in a later child leaves
            // earlier ones recorded in the registry but not in this node.
            ArrayList<AttributeMap> childrenItems = new ArrayList<AttributeMap>();
            for(int  k=0;k<children.length();k++){
                JSONObject child = children.getJSONObject(k);
                AttributeMap childItem = parseScreen(child,registry);
                childrenItems.add(childItem);
            }

            for(int k=0; k<childrenItems.size();k++){
                // Children are attached in the order they appear in the JSON array.
                screen.addChild(childrenItems.get(k));
            }
        }
        return screen;
    }

    public static JSONObject toJson(AttributeMap screen){
        JSONObject object = new JSONObject();
        try {
            object.put("tag",screen.getTag());
            object.put("id",screen.getId());
            // JSONObject.put with a null value removes the key, so a node without text has no text
            // entry.
            object.put("text",screen.getText());

            JSONArray attributesArray = new JSONArray();
            Set<String> attributesNamesSet = screen.getAttributes().keySet();
            for (String key: attributesNamesSet) {
                JSONObject attribute = new JSONObject();
                // Each attribute becomes a name and value object, the shape parseScreen reads
                // back.
                attribute.put("name",key);
                attribute.put("value",screen.getAttributes().get(key));
                attributesArray.put(attribute);
            }
            object.put("attributes",attributesArray);

            JSONArray childrenArray = new JSONArray();
            AttributeMap child = screen.getFirstChild();
            // Follows the nextSibling chain from the first child, converting each subtree
            // recursively.
            while(child != null){
                childrenArray.put(toJson(child));
                child = child.nextSibling;
            }
            object.put("children",childrenArray);
        } catch (JSONException e) {
            // On a JSONException the partly filled object is returned.
            e.printStackTrace();
        }

        return  object;
    }
}
