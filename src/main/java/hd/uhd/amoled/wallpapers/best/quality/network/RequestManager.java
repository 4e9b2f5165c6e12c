/*
 * Keeps one Volley request queue per process behind a singleton that is created on first use.
 * Callers pass requests to addToRequestQueue, which creates the queue on first need from the
 * application context of the stored Context.
 */
package hd.uhd.amoled.wallpapers.best.quality.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static RequestManager instance;
    private static Context appContext;

    private RequestQueue requestQueue;

    public RequestManager(Context context) {
        // The Context is static, so any later constructor call replaces the one used to create a
        // queue that does not yet exist.
        appContext = context;
        requestQueue = getRequestQueue();
    }


    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
