package app.network;

import android.content.Context;

import f.a.a.o;
import f.a.a.x.p;

/**
 * One instance per process. Only the first caller's context is kept; later contexts are ignored.
 */
public class QueueManager {
     private static QueueManager instance;
     private static Context appContext;
     private o queue;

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

     public o getQueue() {
          if (queue == null) {
               // The queue is built from the application context, so it does not hold on to an
               // activity.
               queue = p.a(appContext.getApplicationContext());
          }
          return queue;
     }

}
