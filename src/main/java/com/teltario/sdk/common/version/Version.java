/*
 * Parses a dotted version string into numeric parts and orders versions part by part. Strict
 * parsing rejects any part that is not a number, while lenient parsing keeps only each part's
 * leading digits; isAtLeast always parses its argument leniently.
 */
package com.teltario.sdk.common.version;

/**
 * 点分版本号（如 "6.1.0"），按段比较数值
 */
public class Version implements Comparable<Version> {

    private final int[] mParts;

    /**
     * @param strict 为true时非数字的段抛出NumberFormatException，否则只取段首的数字（无数字按0）
     */
    public Version(String version, boolean strict) {
        // A null version gives no parts, which compares equal to "0".
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        mParts = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Non-strict example: "10rc" becomes 10, "beta" becomes 0.
            mParts[i] = strict ? Integer.parseInt(parts[i]) : leadingNumber(parts[i]);
        }
    }

    public boolean isAtLeast(String version) {
        return compareTo(new Version(version, false)) >= 0;
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(mParts.length, other.mParts.length);
        for (int i = 0; i < length; i++) {
            // Missing trailing parts count as 0, so "6.1" equals "6.1.0".
            int a = i < mParts.length ? mParts[i] : 0;
            int b = i < other.mParts.length ? other.mParts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        // At most 9 digits are read so the parsed number always fits in an int.
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }
}
