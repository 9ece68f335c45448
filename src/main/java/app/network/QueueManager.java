/*
 * Lazily creates one process-wide Volley RequestQueue shared by all callers. The first getInstance
 * call fixes the Context, whose application context builds the queue; later contexts are ignored,
 * and getInstance is synchronized so concurrent first calls make one instance.
 */
package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class QueueManager {
     private static QueueManager instance;
     private static Context appContext;
     private RequestQueue queue;

     private QueueManager(Context context) {
          appContext = context;
          queue = getQueue();
     }

     public static synchronized QueueManager getInstance(Context context) {
          if (instance == null) {
               instance = new QueueManager(context);
          }
          return instance;
     }

     public RequestQueue getQueue() {
          if (queue == null) {
               queue = Volley.newRequestQueue(appContext.getApplicationContext());
          }
          return queue;
     }

}
