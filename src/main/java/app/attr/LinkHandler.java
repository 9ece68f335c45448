package app.attr;

import android.net.Uri;

import app.model.AttributeMap;

import java.util.HashMap;

/**
 * Links in HTML text carry an action in their query: href="action?service=/save&serviceGroup=g"
 * gives the payload {service=/save, serviceGroup=g}.
 */
public abstract class LinkHandler {

	// Returns the query parameters of url; the map is empty for a url without any.
	public static HashMap<String, String> parseLinks(String url) {
		HashMap<String, String> payload = new HashMap<String, String>();
		Uri uri = Uri.parse(url);
		if (uri.isHierarchical()) {
			for (String name : uri.getQueryParameterNames())
				payload.put(name, uri.getQueryParameter(name));
		}
		return payload;
	}

	// The payload becomes the node's attributes, so the node's action is the link's.
	public static void handle(AttributeMap node, HashMap<String, String> payload) {
		node.getAttributes().putAll(payload);
	}
}
