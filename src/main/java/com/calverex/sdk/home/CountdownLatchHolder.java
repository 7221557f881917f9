/*
 * Holds an optional CountDownLatch that a subclass counts down when its work ends; countDown does
 * nothing until setLatch has supplied a latch.
 */
package com.calverex.sdk.home;

import com.calverex.smart.android.common.utils.L;

import java.util.concurrent.CountDownLatch;

public class CountdownLatchHolder {

    public CountDownLatch latch;

    public final void setLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    public final void countDown() {
        if (latch != null) {
            latch.countDown();
            L.i(getClass().getSimpleName(),
                    "mCountdownLatch: " + latch.toString());
        }
    }
}
