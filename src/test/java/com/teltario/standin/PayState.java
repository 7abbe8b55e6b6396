package com.teltario.standin;

import java.util.Map;

/** Test code only: the pay stand-in's state that a test sets up. */
public final class PayState {

    private PayState() {
    }

    /** The box app's package store answers 503 while out. */
    public static void boxPackageOut(boolean out) {
        PayRoutes.sBoxPackageOut = out;
    }

    /** The stand-in's order with this id: cp_order, amount, status... or null. */
    public static Map<String, Object> order(String id) {
        return PayRoutes.ORDERS.get(id);
    }
}
