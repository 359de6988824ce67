/*
 * Builds the two WeChat entry activities through their full lifecycle: the sign-in screen finishes
 * at once, and the payment screen ends as canceled with its paid extra set to false.
 */
package com.evvotix.konka.wxapi;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void signInAndPaymentScreensOpenAndPaymentAnswersUnpaid() {
        Activity signIn = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(signIn.isFinishing());
        Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        // The default of true makes this fail if the paid extra is missing, not only if it is
        // true.
        assertFalse(shadowOf(pay).getResultIntent().getBooleanExtra("paid", true));
    }
}
