/* Stand-in for ExoPlayer 2's ParsableByteArray (not served here): big-endian reads of an unsigned
 * byte and an unsigned int from a position that moves on. */
package com.google.android.exoplayer2.util;

public final class ParsableByteArray {

    private final byte[] data;
    private int position;

    public ParsableByteArray(byte[] data) {
        this.data = data;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public long readUnsignedInt() {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | readUnsignedByte();
        }
        return value;
    }
}
