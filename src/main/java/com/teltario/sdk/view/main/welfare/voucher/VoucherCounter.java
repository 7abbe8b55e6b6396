/*
 * Counts successful voucher claims in a thread-safe AtomicInteger; the presenter resets it on
 * fresh loads and reads the new total from increment().
 */
package com.teltario.sdk.view.main.welfare.voucher;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @categroy 代金券领取次数计数器
 */
public class VoucherCounter {
    private final AtomicInteger mCount;

    public VoucherCounter() {
        this.mCount = new AtomicInteger(0);
    }

    public void reset() {
        this.mCount.set(0);
    }

    public int increment() {
        return this.mCount.incrementAndGet();
    }

}
