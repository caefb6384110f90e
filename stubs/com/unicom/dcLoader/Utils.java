// Stand-in for the China Unicom payment SDK, which can't be had here: no purchase is made, and
// every pay call answers PayResult with result 2 (failed).
package com.unicom.dcLoader;

public final class Utils {
    public static final int PAY_FAILED = 2;

    public interface UnipayPayResultListener {
        void PayResult(String code, int result, int from, String message);
    }

    private Utils() {
    }

    public static void pay(String item, UnipayPayResultListener listener) {
        listener.PayResult(item, PAY_FAILED, 0, "");
    }
}
