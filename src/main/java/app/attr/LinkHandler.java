/*
 * Turns a link's query string into a name-to-value map and copies that map onto a node's
 * attributes, so the node then carries the service, group, activity or dialog keys that runAction
 * looks for.
 */
package app.attr;

import app.model.AttributeMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Links in HTML text carry an action in their query: href="action?service=/save&serviceGroup=g"
 * gives the payload {service=/save, serviceGroup=g}.
 */
public abstract class LinkHandler {

	// Returns the query parameters of url, read from the part after '?' so that names such as
	// "Dialog:title" stay whole; the map is empty for a url without any.
	public static HashMap<String, String> parseLinks(String url) {
		HashMap<String, String> payload = new HashMap<String, String>();
		int query = url.indexOf('?');
		if (query < 0) {
			return payload;
		}
		try {
			// Splits on '&' and then at the first '=' only, so "a=b=c" gives a -> "b=c"; a
			// repeated name keeps its last value, and a name without '=' maps to an empty string.
			for (String pair : url.substring(query + 1).split("&")) {
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				if (!name.isEmpty())
					payload.put(URLDecoder.decode(name, "UTF-8"), equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return payload;
	}

	// The payload becomes the node's attributes, so the node's action is the link's.
	public static void handle(AttributeMap node, HashMap<String, String> payload) {
		// Existing attributes with the same names are overwritten by the link's values.
		node.getAttributes().putAll(payload);
	}
}
