// Stand-in for the game's native library, which can't be had here: each call is only logged, so
// that a run shows what reached native code.
package com.torvomex.ndk;

import android.util.Log;

public final class InterfaceForNDK {
    private InterfaceForNDK() {
    }

    public static void callCppFunction(int id, int tag, String message) {
        Log.i("InterfaceForNDK", "callCppFunction(" + id + ", " + tag + ", " + message + ")");
    }
}
