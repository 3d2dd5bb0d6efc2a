package com.telvotec.pushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Push service base: every start intent that carries a message (extras EXTRA_TITLE and
 * EXTRA_CONTENT, optional int EXTRA_ID, default the start id) is shown through the subclass's
 * popNotificationNow.
 */
public abstract class QdPushService extends Service {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    protected abstract void popNotificationNow(int id, String title, String content);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_CONTENT)) {
            popNotificationNow(intent.getIntExtra(EXTRA_ID, startId), intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_CONTENT));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
