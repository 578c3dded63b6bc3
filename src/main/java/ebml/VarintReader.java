/*
 * Reads variable-length integers whose first byte's highest set bit gives the total length, from 1
 * to 8 bytes. state persists between calls: 1 means the first byte is already in buffer and length
 * is known.
 */
package ebml;

import java.io.IOException;

import z5.j_2;

final class VarintReader {
    private static final long[] VARINT_MASKS = {128, 64, 32, 16, 8, 4, 2, 1};
    private final byte[] buffer = new byte[8];
    private int length;
    private int state;

    public VarintReader() {
    }

    /**
     * For {0x42, 0x86} and length 2, unset clears bit 0x40 to give 0x0286 (646); without unset the
     * result is 0x4286.
     */
    public static long parseVarint(byte[] data, int varintLength, boolean unset) {
        long value = ((long) data[0]) & 255;
        if (unset) {
            value &= ~VARINT_MASKS[varintLength - 1];
        }
        for (int i = 1; i < varintLength; i++) {
            value = (value << 8) | (((long) data[i]) & 255);
        }
        return value;
    }

    /**
     * 0x42 gives 2 and 0x01 gives 8, while 0x00 has no set bit and gives -1.
     */
    public static int findVarintLength(int firstByte) {
        int i = 0;
        while (true) {
            long[] masks = VARINT_MASKS;
            if (i >= masks.length) {
                return -1;
            }
            if ((masks[i] & ((long) firstByte)) != 0) {
                return i + 1;
            }
            i++;
        }
    }

    public int getVarintLength() {
        return this.length;
    }

    public long readVarint(j_2 input, boolean allowEndOfInput, boolean unsetMarkerBit, int maxLength) throws IOException {
        if (this.state == 0) {
            if (!input.d(this.buffer, 0, 1, allowEndOfInput)) {
                return -1;
            }
            this.length = findVarintLength(this.buffer[0] & 255);
            if (this.length != -1) {
                this.state = 1;
            } else {
                throw new IllegalStateException("No valid varint length mask found");
            }
        }
        // -2 means the varint is longer than maxLength, and its remaining bytes are not read.
        // Parsed values are never negative, so -1 and -2 cannot clash with them.
        if (this.length > maxLength) {
            this.state = 0;
            return -2;
        }
        if (this.length != 1) {
            // If readFully throws, state stays 1, so the next call reuses the first byte already
            // read.
            input.readFully(this.buffer, 1, this.length - 1);
        }
        this.state = 0;
        return parseVarint(this.buffer, this.length, unsetMarkerBit);
    }

    public void reset() {
        this.state = 0;
        this.length = 0;
    }
}
