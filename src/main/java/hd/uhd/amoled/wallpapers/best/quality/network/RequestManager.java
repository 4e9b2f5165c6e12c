package hd.uhd.amoled.wallpapers.best.quality.network;

import android.content.Context;

import e.a.a.n;
import e.a.a.o;

/**
 * Holds one process-wide request queue, built lazily from the application context.
 */
public class RequestManager {
    private static RequestManager instance;
    private static Context appContext;

    private o requestQueue;

    public RequestManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }


    /**
     * Synchronized so concurrent first calls build one instance; the context is ignored on later
     * calls.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    private o getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = e.a.a.w.o.a(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(n<T> request) {
        getRequestQueue().a(request);
    }
}
