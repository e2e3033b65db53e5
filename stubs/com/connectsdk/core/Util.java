// Stand-in for Connect SDK (cast devices), which is not served: runs code on the main thread.
// Only the members the player's cast dialogs call.
package com.connectsdk.core;

import android.os.Handler;
import android.os.Looper;

public final class Util {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Util() {
    }

    /** Posts the runnable to the main thread's queue. */
    public static void runOnUI(Runnable runnable) {
        handler.post(runnable);
    }
}
