package app.ebml;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

final class VarintReader {
    /**
     * Entry i is the marker bit of a varint that is i + 1 bytes long.
     */
    private static final long[] lengthMasks = new long[]{0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};
    private final byte[] buffer;
    private int readState;
    private int length;

    public VarintReader() {
        buffer = new byte[8];
    }

    /**
     * Byte count from the highest set bit of the first byte. For example, 0x1A has 0x10 as its
     * highest bit, giving 4. Returns -1 when no bit is set.
     */
    public static int lengthFromMask(int mask) {
        for (int i = 0; i < lengthMasks.length; i++) {
            if ((lengthMasks[i] & mask) != 0) {
                return i + 1;
            }
        }
        return -1;
    }

    public int getLength() {
        return length;
    }

    /**
     * Reads an EBML variable length integer.
     *
     * @param input           The {@link ExtractorInput} to read from
     * @param mayEnd          Passed to {@link ExtractorInput#readFully(byte[], int, int, boolean)} when reading
     *                        the first byte.
     * @param removeMask      Whether to remove the octet length mask from the value.
     * @param readLengthLimit The maximum number of bytes that can be read.
     * @return The read value or -2 if readLengthLimit is exceeded, or -1 if the first byte could not be read.
     * @throws IOException If there is a problem reading from the input.
     */
    public long readVarint(ExtractorInput input, boolean mayEnd, boolean removeMask, int readLengthLimit) throws IOException {
        // Read the number of octets the variable length integer will take
        if (readState == 0) {
            if (!input.readFully(buffer, 0, 1, mayEnd)) {
                return -1;
            }

            // A zero first byte yields -1 and is rejected below.
            length = lengthFromMask(buffer[0] & 0xFF);
            if (length == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            // State 1 means the first byte is already consumed and length is known, so a later
            // call does not read it again.
            readState = 1;
        }

        // The first byte has already been consumed when -2 is returned.
        if (length > readLengthLimit) {
            readState = 0;
            return -2;
        }

        // Read the remaining octets
        if (length != 1) {
            input.readFully(buffer, 1, length - 1);
        }
        readState = 0;
        return bytesToLong(buffer, length, removeMask);
    }

    /**
     * Get the value of a big endian variable length integer of up to 8 bytes.
     *
     * @param buffer The value to parse
     * @param length The length of the value
     * @param mask   If true, removes the length mask bit
     * @return The value of the integer
     */
    public static long bytesToLong(byte[] buffer, int length, boolean mask) {
        // With mask, {0x40, 0x02} at length 2 gives 0x0002 = 2. Without mask it gives 0x4002.
        long value = buffer[0] & 0xFF;
        if (mask) {
            value &= ~lengthMasks[length - 1];
        }
        for (int i = 1; i < length; i++) {
            value <<= 8;
            value |= buffer[i] & 0xFF;
        }
        return value;
    }

    public void reset() {
        readState = 0;
        length = 0;
    }
}
