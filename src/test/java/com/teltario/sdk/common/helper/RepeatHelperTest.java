/*
 * Checks RepeatHelper.isPass for each key and repeat type, in one run that sets the application
 * context first.
 */
package com.teltario.sdk.common.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.view.login.LoginSteps;

import org.junit.Test;

public class RepeatHelperTest extends GameTestCase {

    /** once passes one time; once_a_day once today; always until rejected today; null always; keys apart. */
    @Test
    public void repeatTypes() {
        LoginSteps.prepare();
        // Set before the first isPass call so every call in this test runs against the same
        // application.
        com.teltario.sdk.common.Config.applicationContext = org.robolectric.RuntimeEnvironment.getApplication();
        assertTrue(RepeatHelper.isPass("a", "once"));
        // A second once check on key a fails while key b still passes, so passes are counted per
        // key.
        assertFalse(RepeatHelper.isPass("a", "once"));
        assertTrue(RepeatHelper.isPass("b", "once"));

        assertTrue(RepeatHelper.isPass("a", "once_a_day"));
        assertFalse(RepeatHelper.isPass("a", "once_a_day"));

        assertTrue(RepeatHelper.isPass("a", "always"));
        assertTrue(RepeatHelper.isPass("a", "always"));
        // Rejecting always for today stops further always passes of key a but not of key c.
        RepeatHelper.alwaysStatusRejectInToday("a");
        assertFalse(RepeatHelper.isPass("a", "always"));
        assertTrue(RepeatHelper.isPass("c", "always"));

        // A null type passes even for key a, which has already used up once, once_a_day and
        // always.
        assertTrue(RepeatHelper.isPass("a", null));
    }
}
