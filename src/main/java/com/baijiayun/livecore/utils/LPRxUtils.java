package com.baijiayun.livecore.utils;

import io.reactivex.disposables.Disposable;

public class LPRxUtils {
    /** Disposes a subscription; null or already disposed is fine. */
    public static void dispose(Disposable d) {
        // A null or already disposed subscription is skipped.
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }
}
