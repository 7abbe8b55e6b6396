/*
 * Checks event delivery from TeltarioEventManager to registered receivers. Methods annotated with
 * TeltarioSubscribe hear only their own event key, on the main looper, and stop once unregistered.
 * Each test idles the main looper before checking what was heard. The last test registers the
 * QuickSDK adapter's receiver and checks that a login cancel with no value reaches the game's
 * LoginNotifier as onCancel.
 */
package com.teltario.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.shanqu.TeltaRioSDKEventReceiver;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.teltario.sdk.TeltarioGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkEventTest {

    static class Receiver implements SDKEventReceiver {
        final List<String> heard = new ArrayList<>();
        /**
         * Starts true and is ANDed on each call, so a single call off the main thread leaves it
         * false.
         */
        boolean onUiThread = true;

        @TeltarioSubscribe(event = SDKEventKey.ON_LOGIN_SUCCESS)
        private void onLoginSuccess(String token) {
            onUiThread &= Looper.myLooper() == Looper.getMainLooper();
            heard.add("login:" + token);
        }

        @TeltarioSubscribe(event = SDKEventKey.ON_LOGIN_CANCEL)
        private void onLoginCancel(String value) {
            heard.add("cancel:" + value);
        }
    }

    @Test
    public void subscribedMethodsHearTheirEventsOnTheUiThreadUntilUnregistered() {
        Receiver receiver = new Receiver();
        TeltarioGameSDK.registerSDKEventReceiver(receiver);
        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGIN_SUCCESS, "token-1");
        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGIN_CANCEL);
        // No method here subscribes to ON_EXIT_SUCCESS, so this event adds nothing to heard.
        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_EXIT_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        // cancel:null shows that an event sent with no value reaches a one-argument handler as
        // null.
        assertEquals("[login:token-1, cancel:null]", receiver.heard.toString());
        assertTrue(receiver.onUiThread);

        TeltarioGameSDK.unregisterSDKEventReceiver(receiver);
        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGIN_SUCCESS, "token-2");
        shadowOf(Looper.getMainLooper()).idle();
        // Still 2, because the token-2 event sent after unregistering is not heard.
        assertEquals(2, receiver.heard.size());
    }

    /**
     * Registering null throws NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void aNullReceiverIsRefused() {
        TeltarioGameSDK.registerSDKEventReceiver(null);
    }

    @Test
    public void loginCancelWithoutValueReachesTheGamesLoginNotifier() {
        final List<String> heard = new ArrayList<>();
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                heard.add("success");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onFailed(String message, String trace) {
                heard.add("failed");
            }
        });
        TeltaRioSDKEventReceiver receiver = new TeltaRioSDKEventReceiver(null);
        TeltarioGameSDK.registerSDKEventReceiver(receiver);
        // Unregistered in finally, so a failure here leaves no receiver registered for later
        // tests.
        try {
            TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGIN_CANCEL);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TeltarioGameSDK.unregisterSDKEventReceiver(receiver);
        }
        // onCancel ran once, and neither onSuccess nor onFailed ran.
        assertEquals("[cancel]", heard.toString());
    }
}
