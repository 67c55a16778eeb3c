// Stand-in for Google Play services (stubs/): a result computed when the call was made.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** The callback runs on the main looper. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /** Never waits: the result is already there. */
    public R await(long time, TimeUnit unit) {
        return result;
    }
}
