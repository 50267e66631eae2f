package com.galdazo.util.json;

/**
 * Fixed-size cache that reuses one String instance for repeated character sequences. A colliding
 * sequence simply replaces the previous entry in its slot.
 */
class StringPool {
    private final String[] mPool = new String[512];

    private static boolean contentEquals(String str, char[] chars, int start, int len) {
        if (str.length() == len) {
            for (int i = 0; i < len; ++i) {
                if (chars[start + i] != str.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns a string representing the sequence in the specified subarray
     *
     * @param chars chars array from which create a string
     * @param start index of the array
     * @param len   number of characters
     * @return the pooled string for the sequence
     */
    public String get(char[] chars, int start, int len) {
        int hashCode = 0;
        for (int i = start; i < start + len; i++) {
            hashCode = 31 * hashCode + chars[i];
        }
        // Spreads the high bits into the low ones, because the index keeps only the low 9 bits of
        // the 512 slots.
        hashCode ^= (hashCode >>> 20) ^ (hashCode >>> 12);
        hashCode ^= (hashCode >>> 7) ^ (hashCode >>> 4);

        // This masks like a modulo only because the pool length is a power of two.
        int index = hashCode & (mPool.length - 1);
        String pooled = mPool[index];
        // Equal content returns the cached instance; otherwise the slot is overwritten with a new
        // string.
        if (pooled == null || !contentEquals(pooled, chars, start, len)) {
            String res = new String(chars, start, len);
            pooled = mPool[index] = res;
        }

        return pooled;
    }
}
