/*
 * Exposes ByteArrayOutputStream's internal buffer without copying; only its first size() bytes are
 * data, and later writes may replace the array.
 */
package com.galdazo.util;

import java.io.ByteArrayOutputStream;

public class FastByteArrayOutputStream extends ByteArrayOutputStream {

    public FastByteArrayOutputStream() {
        super();
    }

    public FastByteArrayOutputStream(int size) {
        super(size);

    }

    public byte[] array() {
        return buf;
    }

}
