package com.teltario.sdk;

import com.teltario.example.GameActivity;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.example.GameRun;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the tests that run the example game: each test starts as a new game process would, with
 * the SDK's process-wide singletons cleared (Robolectric keeps static fields between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {

    @Before
    public void resetSdk() throws Exception {
        setStatic(TeltarioGame.class, "sInstance", null);
        TeltarioEventManager.getInstance().getReceivers().clear();
    }

    protected static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the stand-in server and the game, and inits the SDK from the game's button. */
    protected GameActivity startAndInit() throws Exception {
        return GameRun.startAndInit();
    }
}
