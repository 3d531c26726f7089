/*
 * Checks that a user-id change reaches only the receivers registered for its action, and only once
 * the main looper runs, and that ToastLog drops debug lines until debug mode is on. Both tests
 * change static UserIdProvider state, which the @After method resets so that one test cannot
 * affect the next.
 */
package com.pridalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @After
    public void reset() {
        UserIdProvider.setUserId(null);
        UserIdProvider.setDebugMode(false);
    }

    @Test
    public void aChangedUserIdReachesRegisteredReceiversOnTheMainThread() {
        Context context = RuntimeEnvironment.getApplication();
        UserIdProvider.initialize(context);
        final List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction() + ":" + UserIdProvider.getUserId());
            }
        };
        BroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("com.pridalio.core.USER_ID_CHANGED"));
        BroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add("other");
            }
        }, new IntentFilter("other.ACTION"));

        UserIdProvider.setUserId("alice");
        // The same id set twice gives one broadcast, not two, as the size check after idling
        // shows.
        UserIdProvider.setUserId("alice");
        // Nothing arrives yet, because delivery is posted to the main looper rather than made
        // inside setUserId.
        assertEquals(0, received.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[com.pridalio.core.USER_ID_CHANGED:alice]", received.toString());

        // After unregistering, bob's change must not reach this receiver, so the count stays at
        // one.
        BroadcastManager.getInstance(context).unregisterReceiver(receiver);
        UserIdProvider.setUserId("bob");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void debugLogsOnlyInDebugMode() {
        ShadowLog.clear();
        ToastLog.debug("T", "hidden");
        ToastLog.warn("T", "warning");
        UserIdProvider.setDebugMode(true);
        ToastLog.debug("T", "shown");

        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            messages.add(item.type + ":" + item.msg);
        }
        // Only the warning and the debug line logged after debug mode was switched on appear;
        // Log.WARN and Log.DEBUG are the int levels that ShadowLog records.
        assertEquals("[" + Log.WARN + ":warning, " + Log.DEBUG + ":shown]", messages.toString());
    }
}
