/*
 * Checks that the AniLabXIntent helpers deliver a broadcast to a registered receiver and stop
 * delivering it once the receiver is unregistered, on both the local and the app-wide channel. The
 * receiver records each action it gets in received. send posts one intent and then runs the main
 * looper until it is idle, so delivery is finished before the next assertion.
 */
package com.welvovio.apps.anilabx3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AniLabXIntentTest {

    private final List<String> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getAction());
        }
    };

    private void send(boolean local, String action) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // Each helper reports success as a boolean, and asserting it makes a failed send fail at
        // this point.
        assertTrue(local ? AniLabXIntent.sendLocal(context, intent) : AniLabXIntent.send(context, intent));
        // Broadcasts reach receivers through the main looper, so without idling received would
        // still be empty when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBroadcastReachesItsReceiverUntilItIsUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        // Under the WS_EVENTS filter, WS_FINISH arrives but BACKUP_FINISH does not match. WS_START
        // is sent after unregistering and is not heard, which leaves exactly one recorded action.
        assertTrue(AniLabXIntent.registerLocal(context, receiver, AniLabXIntent.Event.WS_EVENTS));
        send(true, AniLabXIntent.Event.WS_FINISH);
        send(true, AniLabXIntent.Event.BACKUP_FINISH);
        assertTrue(AniLabXIntent.unregisterLocal(context, receiver));
        send(true, AniLabXIntent.Event.WS_START);
        assertEquals(List.of(AniLabXIntent.Event.WS_FINISH), received);

        // App-wide: from Android 14 on (the app targets 34) the receiver must say it is not for other apps
        assertTrue(AniLabXIntent.register(context, receiver, AniLabXIntent.Event.DOWNLOAD_FINISHED));
        // The flags checked here are the ones the app-wide register passed when it added the
        // receiver to the application.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().get(0).flags);
        send(false, AniLabXIntent.Event.DOWNLOAD_FINISHED);
        assertTrue(AniLabXIntent.unregister(context, receiver));
        // This second DOWNLOAD_FINISHED goes unrecorded, so received ends with one local action
        // and one app-wide action.
        send(false, AniLabXIntent.Event.DOWNLOAD_FINISHED);
        assertEquals(List.of(AniLabXIntent.Event.WS_FINISH, AniLabXIntent.Event.DOWNLOAD_FINISHED), received);
    }
}
