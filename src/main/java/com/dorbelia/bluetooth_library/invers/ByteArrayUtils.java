package com.dorbelia.bluetooth_library.invers;

/**
 * Helpers for comparing byte arrays.
 */
public final class ByteArrayUtils {

    /**
     * Checks whether the second array holds every byte of the first array at the same position.
     */
    public static final boolean contentEquals(byte[] b1, byte[] b2) {
        return compareContents(b1, b2);
    }

    /**
     * Checks whether the second array holds every byte of the first array at the same position.
     */
    private static final boolean compareContents(byte[] b1, byte[] b2) {
        // Two null arrays count as equal. A null b1 against a non-null b2 does not.
        if (b1 == null && b2 != null) {
            return false;
        }

        if (b1 != null) {
            int i = 0;
            for (byte b : b1) {
                // b2 must be at least as long as b1. Extra trailing bytes in b2 are ignored, so a
                // matching prefix is enough.
                if (b2 == null || i >= b2.length || (b2[i++] != b)) {
                    return false;
                }
            }
        }

        return true;
    }

}
