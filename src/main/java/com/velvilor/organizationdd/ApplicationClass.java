/*
 * Holds a static reference to the running application, set in onCreate, and creates a single
 * Volley RequestQueue the first time getRequestQueue is called. The method is synchronized, so two
 * threads calling it first at once still get the same queue.
 */
package com.velvilor.organizationdd;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

//The application: holds the one Volley request queue every screen adds its requests to
public class ApplicationClass extends Application {

    private static ApplicationClass instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ApplicationClass getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }
}
