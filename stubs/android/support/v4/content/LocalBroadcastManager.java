/*
 * Stand-in for the support-library LocalBroadcastManager:
 * broadcasts that stay inside this process, delivered on the main thread to the receivers
 * registered with it.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Pair<BroadcastReceiver, IntentFilter>> receivers = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context gets a new manager, and the receivers registered so far
        // are dropped. The support library keeps its first instance for the whole process.
        if (instance == null || instance.appContext != appContext) {
            instance = new LocalBroadcastManager(appContext);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            receivers.add(new Pair<>(receiver, filter));
        }
    }

    /** Sends the intent to the matching receivers; false when none matches. */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> matching = new ArrayList<>();
        synchronized (receivers) {
            for (Pair<BroadcastReceiver, IntentFilter> entry : receivers) {
                if (entry.second.match(appContext.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                    matching.add(entry.first);
                }
            }
        }
        for (final BroadcastReceiver receiver : matching) {
            mainHandler.post(() -> receiver.onReceive(appContext, intent));
        }
        return !matching.isEmpty();
    }
}
