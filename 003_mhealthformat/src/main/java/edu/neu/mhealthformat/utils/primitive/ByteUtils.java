package edu.neu.mhealthformat.utils.primitive;

import java.nio.ByteBuffer;

/**
 * Reads primitives from big-endian byte arrays, as the watch binary records store them.
 */
public class ByteUtils {

    public static float byteArray2Float(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getFloat();
    }

    public static long byteArray2Long(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }
}
