package app.ebml;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;

final class EbmlProber {

    /** ID of the EBML header element. */
    private static final long EBML_HEADER_ID = 0x1A45DFA3L;

    private final ParsableByteArray scratch = new ParsableByteArray(8);

    private int position;

    /**
     * Probes for an EBML header at the start of {@code input}.
     *
     * @return Whether a complete EBML header was found.
     * @throws IOException If an error occurs reading data from {@code input}.
     */
    public boolean probe(ExtractorInput input) throws IOException {
        long inputLength = input.getLength();
        // Searches at most the first 1024 bytes. A known shorter input is searched in full, and a
        // length of -1 means unknown.
        int bytesToSearch = (int) (inputLength != -1L && inputLength <= 1024L ? inputLength : 1024L);
        input.readFully(scratch.getData(), /* offset= */ 0, /* length= */ 4);
        long headerId = scratch.readUnsignedInt();
        position = 4;
        while (headerId != EBML_HEADER_ID) {
            // position counts bytes consumed so far. Stop once the search window is used up.
            if (++position == bytesToSearch) {
                return false;
            }
            input.readFully(scratch.getData(), /* offset= */ 0, 1);
            headerId = ((headerId << 8) & 0xFFFFFF00L) | (scratch.getData()[0] & 0xFF);
        }

        long headerSize = readVarint(input);
        long headerStart = position;
        // Long.MIN_VALUE means the size's first byte was zero. The header must also end before the
        // end of a known-length input.
        if (headerSize == Long.MIN_VALUE || (inputLength != -1L && headerStart + headerSize >= inputLength)) {
            return false; // This length value is unknown or invalid.
        }
        // Read other header elements until we've read the entire header.
        while (position < headerStart + headerSize) {
            long id = readVarint(input);
            if (id == Long.MIN_VALUE) {
                return false; // This ID value is invalid.
            }
            long childSize = readVarint(input);
            // skipFully takes an int, so larger child sizes are rejected.
            if (childSize < 0 || childSize > Integer.MAX_VALUE) {
                return false; // This length value is invalid.
            }
            if (childSize != 0) {
                int sizeInt = (int) childSize;
                input.skipFully(sizeInt);
                position += sizeInt;
            }
        }
        // A child that runs past the declared header size overshoots here and fails the probe.
        return position == headerStart + headerSize;
    }

    /**
     * The first set bit of the first byte gives the count of extra bytes, and that bit is
     * stripped. For example, 0x42 0x86 reads as 0x0286 = 646. A zero first byte returns
     * Long.MIN_VALUE.
     */
    private long readVarint(ExtractorInput input) throws IOException {
        input.readFully(scratch.getData(), /* offset= */ 0, 1);
        int value = scratch.getData()[0] & 0xFF;
        if (value == 0) {
            return Long.MIN_VALUE;
        }
        int mask = 0x80;
        int length = 0;
        while ((value & mask) == 0) {
            mask >>= 1;
            length++;
        }
        value &= ~mask;
        input.readFully(scratch.getData(), /* offset= */ 1, length);
        for (int i = 1; i <= length; i++) {
            value = (value << 8) + (scratch.getData()[i] & 0xFF);
        }
        position += 1 + length;
        return value;
    }
}
