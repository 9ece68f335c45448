/*
 * Sends JSON requests to a gateway through the shared Volley queue, adding device, version,
 * locale, translation and messaging-token headers, or answers from the queue's cache when the
 * caller demands it or the device is offline. makeRequest rewrites the target URL, builds the
 * request, then looks up its cache key: a usable entry is decoded and handed to the callback with
 * no network call, otherwise any existing entry is removed and the request is queued. Results and
 * errors reach the caller through RequestCallback.
 */
package app.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import app.attr.ContentDecoder;
import app.attr.NetworkStatus;
import com.zallato.core.AppStreamApp;
import com.zallato.services.AppStreamFirebaseMessageService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedRequester {

     /**
      * Used for toasts, the messaging token lookup, the online check and the shared queue.
      */
     private Context context;
     public CachedRequester(Context context) {
          this.context = context;
     }

     public void makeRequest(int requestMethod, String requestUrl, Map<String, String> headers, final RequestCallback callback) {
          String urlBase = AppStreamApp.getGatewayUrl();

          // Route the request through the gateway, host parts reversed as path segments
          Uri.Builder builder = Uri.parse(urlBase).buildUpon();
          // For a host a.b.c the segments c, b and a are appended to the gateway base in that
          // order, and the full original URL follows as the url query parameter; requestUrl needs
          // a host, since a null one can't be split.
          String host  = Uri.parse(requestUrl).getHost();
          String[] tokens = host.split("\\.");
          for (int i = tokens.length - 1; i >=0; i--) {
               builder.appendPath(tokens[i]);
          }
          builder.appendQueryParameter("url", requestUrl);
          String url = builder.build().toString();
          System.out.println("===> makeRequest: url="+url);

          // The caller's headers map is sent as the JSON request body, while the HTTP headers come
          // from getHeaders below; headers must be non-null, as the cache check also reads it.
          JsonObjectRequest request = new JsonObjectRequest(requestMethod, url, new JSONObject(headers), new Response.Listener<JSONObject>() {
               @Override
               public void onResponse(JSONObject response) {
                    Log.v("Response", response.toString());
                    try {
                         // Exceptions thrown by the callback, JSONException included, are printed
                         // here and never reach Volley.
                         callback.onResponse(response);
                    } catch (Exception e) {
                         e.printStackTrace();
                    }

               }
          }, new Response.ErrorListener() {
               @Override
               public void onErrorResponse(VolleyError error) {
                    try {
                         System.out.println("makeRequest Error: " + error.getMessage());
                         System.out.println(error.getStackTrace());

                         // The callback gets only the error's message text, not the VolleyError
                         // itself.
                         callback.onError(error.getMessage());
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
               }
          })

          {
               @Override
               public Map<String, String> getHeaders() {
                    // A new map is built each time Volley asks for headers, so preferences and the
                    // token are read when the request is sent.
                    Map<String, String> myHeaders = new HashMap<>();

                    // The fixed product string is followed by the platform's http.agent system
                    // property.
                    myHeaders.put("User-agent", "AppStream/0.9.6-sample-STAGE " + System.getProperty("http.agent"));

                    myHeaders.put("X-UUID", AppStreamApp.getDeviceUuid());
                    myHeaders.put("X-Appstream-Version", AppStreamApp.getVersion());
                    // getISO3Country and getISO3Language give three-letter codes and throw
                    // MissingResourceException when the locale has none; a region without one,
                    // such as 419, is sent as it is.
                    try {
                         myHeaders.put("X-DisplayCountry", Locale.getDefault().getISO3Country());
                    } catch (MissingResourceException e) {
                         myHeaders.put("X-DisplayCountry", Locale.getDefault().getCountry());
                    }
                    myHeaders.put("X-DisplayLanguage", Locale.getDefault().getISO3Language());

                    // The translation header is only sent when the preference key exists, carrying
                    // an empty string if the stored value reads back as null.
                    if (AppStreamApp.getPreferences().contains("SelectedTranslation")) {
                         String currentSelectedTranslation = AppStreamApp.getPreferences().getString("SelectedTranslation", null);
                         if (currentSelectedTranslation != null) {
                              myHeaders.put("X-SelectedTranslation", currentSelectedTranslation);
                         } else {
                              myHeaders.put("X-SelectedTranslation", "");
                         }
                         Log.d("X-SelectedTranslation=", currentSelectedTranslation);
                         System.out.println("===> X-SelectedTranslation="+currentSelectedTranslation);
                    }else{
                         System.out.println("===> X-SelectedTranslation=null");
                    }

                    // Add Firebase Token
                    Log.d("REQUEST_HEADER: X-FBT=", "Retrieving Firebase Token");
                    String firebaseToken = AppStreamFirebaseMessageService.getFirebaseToken(context);
                    // Without a token, X-FBT is left out rather than sent empty.
                    if (firebaseToken != null) {
                         myHeaders.put("X-FBT", firebaseToken);
                         Log.d("REQUEST_HEADER: X-FBT=", firebaseToken);
                    }

                    return myHeaders;
               }
          };

          // The shared queue also supplies the cache that is checked before sending.
          QueueManager queueManager = QueueManager.getInstance(context);
          // Cache-only mode needs the caller's headers to carry Cache-Retrieval-Strategy equal to
          // No-Connection-Check, ignoring case.
          boolean cacheIsMandatory = headers.containsKey("Cache-Retrieval-Strategy") && headers.get("Cache-Retrieval-Strategy").equalsIgnoreCase("No-Connection-Check");

          // Serve from cache when forced to or when offline
          com.android.volley.Cache cacheStorage = queueManager.getQueue().getCache();
          com.android.volley.Cache.Entry entry = cacheStorage.get(request.getCacheKey());
          // Three cases: an entry with cache-only mode or no connection is served from cache; an
          // entry while online and not forced is removed and refetched; no entry means a plain
          // network request. The entry's ttl is not compared with the clock here, so an expired
          // entry is still served.
          if (entry != null && (cacheIsMandatory || !NetworkStatus.isOnline(context))) {
               System.out.println(" ========> Extracting url From Cache");

               // ttl is an absolute time in milliseconds, so days left are (ttl - now) /
               // 86,400,000; 43,200,000 ms left shows as 0.5 days, and an expired entry shows a
               // negative figure.
               String msg = String.format("Retrieved from Cache. Expires in %.1f days.", (entry.ttl - System.currentTimeMillis()) / (double) (1000 * 60 * 60 * 24));
               Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
               toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
               toast.show();

               String encoding = entry.responseHeaders.get("Content-Encoding");
               // Only gzip and deflate go through ContentDecoder; any other body is read as text
               // in the charset taken from entry.responseHeaders.
               boolean mustUncompress = encoding != null && (encoding.equalsIgnoreCase("gzip") || encoding.equalsIgnoreCase("deflate"));
               String jsonString = null;

               try {
                    if (mustUncompress) {
                         jsonString = ContentDecoder.decode(encoding, entry.data);
                    } else {
                         // parseCharset takes the charset from the cached Content-Type header,
                         // falling back to Volley's default.
                         jsonString = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
                    }
                    // The body must be a JSON object; an array or malformed text throws
                    // JSONException.
                    JSONObject json = new JSONObject(jsonString);
                    // As for a network answer, exceptions from the callback are caught and printed.
                    try {
                         callback.onResponse(json);
                    } catch (Exception e) {
                         e.printStackTrace();
                    }

                    // Returning here skips the network. When the entry can't be decoded or parsed
                    // (IOException or JSONException), control falls through, and the request is
                    // sent anyway.
                    return;
               } catch (IOException e) {
                    e.printStackTrace();
               } catch (JSONException e) {
                    e.printStackTrace();
               }
          }else{
               if(entry != null){
                    // Drop the cached entry so the fresh response replaces it
                    cacheStorage.remove(request.getCacheKey());
               }
          }

          // Add the request to the RequestQueue.
          queueManager.getQueue().add(request);
     }
}
