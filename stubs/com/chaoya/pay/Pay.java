// Stand-in for the China Mobile (chaoya) payment SDK, which can't be had here: no purchase is
// made, and every pay call answers failed(tag).
package com.chaoya.pay;

public final class Pay {
    private Pay() {
    }

    public static void pay(int tag, ResultListener listener) {
        listener.failed(tag);
    }
}
