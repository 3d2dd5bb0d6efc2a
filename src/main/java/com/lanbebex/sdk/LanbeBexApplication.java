package com.lanbebex.sdk;

import android.app.Application;

/**
 * Initializes LanbeBexManager once per process, before any activity is created.
 */
public class LanbeBexApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        LanbeBexManager.doDitchInit(this);
    }

}
