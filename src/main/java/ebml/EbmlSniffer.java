/*
 * Checks whether the input starts like an EBML file. It searches the first bytes for the header
 * ID, reads the header size, and walks the header's children by their ID and size varints.
 * position counts every byte consumed and is shared with readVarint, which adds each varint's
 * length to it.
 */
package ebml;

import java.io.IOException;

import m7.a0_2;

import z5.j_2;

final class EbmlSniffer {
    private int position;
    private final a0_2 scratch = new a0_2(8);

    public EbmlSniffer() {
    }

    /**
     * A zero first byte gives Long.MIN_VALUE as the invalid marker. The leading zero bits count
     * the extra bytes: for 0x42 0x86, length is 1, and 0x42 without bit 0x40 is 0x02, giving
     * 0x0286 (646) with position advanced by 2.
     */
    private long readVarint(j_2 input) throws IOException {
        input.p(this.scratch.d(), 0, 1);
        int value = this.scratch.d()[0] & 255;
        if (value == 0) {
            return Long.MIN_VALUE;
        }
        int mask = 128;
        int length = 0;
        while ((value & mask) == 0) {
            mask >>= 1;
            length++;
        }
        int value2 = value & (~mask);
        input.p(this.scratch.d(), 1, length);
        int i = 0;
        while (i < length) {
            i++;
            value2 = (value2 << 8) + (this.scratch.d()[i] & 255);
        }
        this.position += length + 1;
        return (long) value2;
    }

    public boolean sniff(j_2 input) throws IOException {
        long inputLength = input.a();
        // -1 means the length is unknown. position is raised before each extra byte is read, so
        // the ID must end within the first bytesToSearch minus one bytes.
        int bytesToSearch = (int) Math.min(inputLength == -1 ? Long.MAX_VALUE : inputLength, 1024);
        input.p(this.scratch.d(), 0, 4);
        // Scan byte by byte for the 4-byte EBML header element ID.
        long tag = this.scratch.E();
        this.position = 4;
        for (; tag != 440786851; tag = (((long) (this.scratch.d()[0] & 255)) | (tag << 8)) & 4294967295L) {
            int i = this.position + 1;
            this.position = i;
            if (i == bytesToSearch) {
                return false;
            }
            input.p(this.scratch.d(), 0, 1);
        }
        long headerSize = readVarint(input);
        long headerStart = (long) this.position;
        if (headerSize == Long.MIN_VALUE || (inputLength != -1 && headerStart + headerSize >= inputLength)) {
            return false;
        }
        while (((long) this.position) < headerStart + headerSize) {
            if (readVarint(input) == Long.MIN_VALUE) {
                return false;
            }
            long childSize = readVarint(input);
            if (childSize < 0 || childSize > 2147483647L) {
                return false;
            }
            if (childSize != 0) {
                int sizeInt = (int) childSize;
                input.h(sizeInt);
                this.position += sizeInt;
            }
        }
        // The children must end exactly at the header end; overshooting fails.
        if (((long) this.position) == headerStart + headerSize) {
            return true;
        }
        return false;
    }
}
