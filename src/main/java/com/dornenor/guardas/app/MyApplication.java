/*
 * Keeps the running Application in a static field from onCreate on, so code without a context can
 * reach it, and creates a single MyPreferenceManager on first request.
 */
package com.dornenor.guardas.app;

import android.app.Application;

import com.dornenor.guardas.helpers.MyPreferenceManager;

public class MyApplication extends Application {

    private static MyApplication mInstance;

    private MyPreferenceManager pref;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public MyPreferenceManager getPrefManager() {
        if (pref == null) {
            pref = new MyPreferenceManager(this);
        }
        return pref;
    }
}
