/*
 * Gives the sync framework the binder of one DriveSyncAdapter shared by the whole process; the
 * adapter is built on the first onCreate and reused by every later bind.
 */
package com.galdazo.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that returns the binder of a single shared {@link DriveSyncAdapter}.
 *
 */
public class DriveSyncService extends Service {
	
    private static final Object sLock = new Object();
    private static DriveSyncAdapter sSync = null;

    @Override
    public void onCreate() {
        // The lock keeps two services created at once from each building an adapter.
        synchronized (sLock) {
            if (sSync == null) {
              sSync = new DriveSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSync.getSyncAdapterBinder();
    }
}
