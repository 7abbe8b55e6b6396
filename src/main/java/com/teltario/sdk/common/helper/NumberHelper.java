/*
 * Formats a float with exactly two decimals, for example 3.14159 gives "3.14", and falls back to
 * the float's plain string form if formatting throws.
 */
package com.teltario.sdk.common.helper;

import java.text.DecimalFormat;

public class NumberHelper {

    public static String keepDecimalTwo(float result) {
        String newValue;
        try {
            DecimalFormat format = new DecimalFormat("0.00");
            newValue = format.format(result);
        } catch (Exception e) {
            e.printStackTrace();
            newValue = String.valueOf(result);
        }
        return newValue;
    }

}
