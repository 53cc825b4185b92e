/*
 * Keeps the running Application in a static field at creation, so getContext can hand out its
 * context to code that has no Context of its own.
 */
package com.belteBex.apps;

import android.app.Application;
import android.content.Context;

/** The application; getContext() gives its context to the settings. */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
