/*
 * Drives the Startup activity's payment listener under Robolectric. The carrier SDK stubs answer
 * failure at once, and the native bridge stub logs each call under the tag InterfaceForNDK. pay
 * requests are posted to the main looper, so tests run the looper by hand to see when each step
 * happens. Carrier answers are fed straight into the listener to check toasts, isSms and what
 * reaches native code. Static flags on Startup and CallProcessor outlive a test, so setUp resets
 * them before building a fresh activity.
 */
package com.torvomex.fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solmeno.unitedSdk.UnitedPayListener;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private Startup startup;
    private UnitedPayListener listener;
    private ShadowLooper looper;

    @Before
    public void setUp() {
        // instance is cleared so the first test can check that creating the activity sets it
        // again.
        Startup.instance = null;
        Startup.pingbiNextSms = Startup.isfirebuy = Startup.isAnyBuy = Startup.danchu = false;
        Startup.oneDayTimes = 0;
        CallProcessor.m_id = CallProcessor.provider = CallProcessor.call_id = CallProcessor.call_tag = 0;
        CallProcessor.call_msg = null;
        startup = Robolectric.buildActivity(Startup.class).setup().get();
        listener = startup.payListener;
        looper = shadowOf(Looper.getMainLooper());
    }

    /**
     * Gives the latest native call logged since the log was last cleared, or null if there is
     * none.
     */
    private static String lastNative() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("InterfaceForNDK");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void payReachesTheCarrierThroughTheHandler() {
        assertSame(startup, Startup.instance);
        // pay only posts work, so isSms stays false until the looper runs it. Provider 2 then ends
        // without a toast, and provider 3 ends with the 支付失败 (payment failed) toast.
        startup.payListener.pay(2, 600);
        assertFalse(startup.isSms);
        looper.idle();
        assertTrue(startup.isSms);
        assertNull(ShadowToast.getLatestToast());

        startup.isSms = false;
        startup.payListener.pay(3, 600);
        looper.idle();
        assertTrue(startup.isSms);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // With provider 1 or 9, one task is not enough. It leaves isSms false with another task
        // queued, and only draining the looper sets isSms. While CallProcessor.provider is 2,
        // these runs add no toast, so the count stays at the one from provider 3.
        CallProcessor.call_tag = 7;
        CallProcessor.provider = 2;
        for (int provider : new int[] {1, 9}) {
            startup.isSms = false;
            startup.payListener.pay(provider, 600);
            looper.runOneTask();
            assertFalse(startup.isSms);
            assertFalse(looper.isIdle());
            looper.idle();
            assertTrue(startup.isSms);
        }
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void carrierAnswersReachToastOrNativeCode() {
        // A successful answer forwards call_id, call_tag and call_msg to native code as id, tag
        // and message.
        CallProcessor.call_id = 4;
        CallProcessor.call_tag = 5;
        CallProcessor.call_msg = "gem";
        // Result 3 shows 取消支付 (payment cancelled) and result 0 does nothing visible. Results 1 and
        // 21 count as success.
        listener.PayResult("5", 3, 0, "");
        assertTrue(startup.isSms);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        listener.PayResult("5", 0, 0, "");
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(lastNative());

        for (int result : new int[] {1, 21}) {
            ShadowLog.clear();
            listener.PayResult("5", result, 0, "");
            assertEquals("callCppFunction(4, 5, gem)", lastNative());
        }
        ShadowLog.clear();
        startup.isSms = false;
        // Answers in the Map-based shape reach the same listener. Success forwards the same native
        // call, and cancel sets isSms.
        listener.paySuccess(new HashMap<String, String>());
        assertTrue(startup.isSms);
        assertEquals("callCppFunction(4, 5, gem)", lastNative());
        assertEquals(1, ShadowToast.shownToastCount());

        startup.isSms = false;
        listener.payCancel(new HashMap<String, String>());
        assertTrue(startup.isSms);
    }

    @Test
    public void succeedClearsFlagsCallsNativeAndSavesTheCount() {
        // Each succeed sends native code m_id, with tag 0 and an empty message, whatever its own
        // tag.
        CallProcessor.m_id = 31;
        Startup.oneDayTimes = 3;
        int[] tags = {15, 115, 11, 114, 7};
        // Expected isfirebuy and isAnyBuy after each tag. 15 and 115 clear only isfirebuy, 11 and
        // 114 clear both, and 7 clears only isAnyBuy. Every tag sets pingbiNextSms and clears
        // danchu.
        boolean[][] left = {{false, true}, {false, true}, {false, false}, {false, false}, {true, false}};
        for (int i = 0; i < tags.length; i++) {
            Startup.isfirebuy = Startup.isAnyBuy = Startup.danchu = true;
            Startup.pingbiNextSms = false;
            ShadowLog.clear();
            listener.succeed(tags[i]);
            assertEquals("tag " + tags[i], left[i][0], Startup.isfirebuy);
            assertEquals("tag " + tags[i], left[i][1], Startup.isAnyBuy);
            assertTrue(Startup.pingbiNextSms);
            assertFalse(Startup.danchu);
            assertEquals("callCppFunction(31, 0, )", lastNative());
        }
        // Five successes take oneDayTimes from 3 to -2, one per call.
        assertEquals(-2, Startup.oneDayTimes);

        // Creating the next activity overwrites the 99, so the count was stored and is reloaded on
        // creation.
        Startup.oneDayTimes = 99;
        Startup next = Robolectric.buildActivity(Startup.class).setup().get();
        assertSame(next, Startup.instance);
        assertEquals(-2, Startup.oneDayTimes);
    }

    @Test
    public void failedRetriesWithTheCurrentProviderUnlessTagIs15Or115() {
        CallProcessor.provider = 3;
        // Tags 15 and 115 queue nothing. Tag 7 queues work that uses CallProcessor.provider, here
        // 3, and ends like pay(3) above, with the same toast.
        listener.failed(15);
        listener.failed(115);
        assertTrue(looper.isIdle());
        listener.failed(7);
        assertFalse(looper.isIdle());
        looper.idle();
        assertTrue(startup.isSms);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
