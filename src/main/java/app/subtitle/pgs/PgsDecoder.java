/*
 * Decodes PGS bitmap subtitle samples into ExoPlayer cues. decode points the buffer at the sample
 * and swaps in inflated bytes when the sample starts with a zlib header. It then reads segments,
 * each a one-byte type and a two-byte length, until fewer than three bytes remain. Palette, object
 * and presentation segments fill PgsState, and an end segment turns that state into a bitmap Cue
 * and then clears it, so a display set's segments must come before its end segment. All cues of
 * one sample go into a single PgsSubtitle.
 */
package app.subtitle.pgs;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.Inflater;

import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;

public final class PgsDecoder extends SimpleSubtitleDecoder {

    private static final int SEGMENT_TYPE_PALETTE = 20;
    private static final int SEGMENT_TYPE_OBJECT = 21;
    private static final int SEGMENT_TYPE_PRESENTATION = 22;
    private static final int SEGMENT_TYPE_END = 128;

    /**
     * Holds the current sample; after a successful inflation it reads the inflated bytes instead.
     */
    private final ParsableByteArray buffer;
    private final ParsableByteArray inflatedBuffer;
    private final PgsState state;

    /**
     * Created on the first compressed sample and reused for later ones.
     */
    private Inflater inflater;

    public PgsDecoder() {
        super("PgsDecoder");
        
        buffer = new ParsableByteArray();
        inflatedBuffer = new ParsableByteArray();
        state = new PgsState();
    }

    @Override
    protected Subtitle decode(
            byte[] data, int length, boolean reset) {
        buffer.reset(data, length);
        inflate(buffer);
        // Clears leftovers from the previous sample, so a partial display set cannot mix into this
        // one.
        state.reset();

        List cues = new ArrayList();
        // Three bytes is the size of a segment header (type plus length); a shorter tail is
        // ignored.
        while (buffer.bytesLeft() >= 3) {
            Cue cue = readSegment(buffer, state);
            if (cue != null) {
                cues.add(cue);
            }
        }

        return new PgsSubtitle(Collections.unmodifiableList(cues));
    }

    // Replaces zlib-compressed input with its decompressed bytes.
    private void inflate(ParsableByteArray buffer) {
        
        // 0x78 is the usual first byte of a zlib stream; any other first byte leaves the buffer as
        // it is.
        if (buffer.bytesLeft() > 0 && buffer.peekUnsignedByte() == 0x78) {
            
            if (inflater == null) {
                inflater = new Inflater();
            }
            
            // When inflation fails, Util.inflate returns false and the original bytes are decoded
            // unchanged.
            if (Util.inflate(buffer, inflatedBuffer, inflater)) {
                buffer.reset(inflatedBuffer.getData(), inflatedBuffer.limit());
            }
        }
    }

    
    private static Cue readSegment(ParsableByteArray buffer, PgsState state) {
        
        int limit = buffer.limit();
        int segmentType = buffer.readUnsignedByte();
        int segmentLength = buffer.readUnsignedShort();
        // Example: at position 0, a header of 0x14 0x00 0x07 gives type 20, length 7 and
        // segmentEnd 3 + 7 = 10.
        int segmentEnd = buffer.getPosition() + segmentLength;

        // A segment that claims more bytes than remain is dropped, and jumping to limit ends the
        // decode loop.
        if (segmentEnd > limit) {
            buffer.setPosition(limit);
            return null;
        }

        Cue cue = null;
        switch (segmentType) {
            case SEGMENT_TYPE_PALETTE:
                state.parsePalette(buffer, segmentLength);
                break;
            case SEGMENT_TYPE_OBJECT:
                state.parseObject(buffer, segmentLength);
                break;
            case SEGMENT_TYPE_PRESENTATION:
                state.parsePresentation(buffer, segmentLength);
                break;
            case SEGMENT_TYPE_END:
                cue = state.buildCue();
                // Reset after each end segment, so the next display set starts with no screen
                // size, object or palette.
                state.reset();
                break;
            default:
                break;
        }

        // Skips any bytes a parser left unread, and the whole body of an unknown type, so the next
        // header is read at the right offset.
        buffer.setPosition(segmentEnd);
        return cue;
    }

    
    private static final class PgsState {

        /**
         * Collects object bytes across fragments: its limit is the expected total and its position
         * is the number of bytes received so far.
         */
        private final ParsableByteArray objectData;
        /**
         * Indexed by the palette entry byte, 0 to 255; each value is a packed ARGB color.
         */
        private final int[] palette;

        private int screenWidth;
        private int screenHeight;
        private int windowX;
        private int windowY;

        private int objectWidth;
        private int objectHeight;
        private boolean hasPalette;

        public PgsState() {
            objectData = new ParsableByteArray();
            palette = new int[256];
        }

        public void reset() {
            screenWidth = 0;
            screenHeight = 0;
            windowX = 0;
            windowY = 0;
            objectWidth = 0;
            objectHeight = 0;
            objectData.reset(0);
            hasPalette = false;
        }

        public Cue buildCue() {
            // A cue needs a nonzero screen size, a nonzero object size, object data that has fully
            // arrived (position equals limit) and a palette; otherwise the end segment yields no
            // cue.
            if (screenWidth == 0
                    || screenHeight == 0
                    || objectWidth == 0
                    || objectHeight == 0
                    || objectData.limit() == 0
                    || objectData.getPosition() != objectData.limit()
                    || !hasPalette) {
                return null;
            }

            long pixelCount = (long) objectWidth * objectHeight;
            // Width and height are unsigned 16-bit values, so their product can reach 65535 *
            // 65535, about 4.29 billion, which is more than an int array can hold.
            if (pixelCount > Integer.MAX_VALUE) {
                return null;
            }

            // Rewinds from the fill position to the start to read the run-length data.
            objectData.setPosition(0);

            // Decode the run-length encoded object data into palette colors.
            int[] pixels = new int[(int) pixelCount];
            int pixelIndex = 0;
            // Stops when the bitmap is full or the data runs out; pixels that are never written
            // stay 0, which is fully transparent.
            while (pixelIndex < pixels.length && objectData.bytesLeft() > 0) {
                int colorIndex = objectData.readUnsignedByte();
                // A nonzero byte is a single pixel of that palette color.
                if (colorIndex != 0) {
                    pixels[pixelIndex++] = palette[colorIndex];
                } else {
                    int switchBits = objectData.readUnsignedByte();
                    // A zero switch byte writes nothing, and decoding moves on to the next code.
                    if (switchBits != 0) {
                        int runLength;
                        int color;
                        if ((switchBits & 0x40) == 0) {
                            runLength = switchBits & 0x3F;
                        } else {
                            // With bit 0x40 set, the run length has 14 bits: the low six bits of
                            // switchBits are the high part and the next byte is the low part.
                            // Example: 0x00 0xC1 0x2C 0x05 gives runLength (1 << 8) | 0x2C = 300,
                            // and because 0x80 is set, 300 pixels of palette[5].
                            runLength = (switchBits & 0x3F) << 8 | objectData.readUnsignedByte();
                        }
                        // Without bit 0x80 the run uses color 0, transparent black; with it, the
                        // next byte picks the palette entry.
                        color = (switchBits & 0x80) == 0 ? 0 : palette[objectData.readUnsignedByte()];
                        // Clamping stops a run from writing past the end of the bitmap.
                        int endIndex = Math.min(pixelIndex + runLength, pixels.length);
                        Arrays.fill(pixels, pixelIndex, endIndex, color);
                        pixelIndex = endIndex;
                    }
                }
            }

            Bitmap bitmap =
                    Bitmap.createBitmap(pixels, objectWidth, objectHeight, Bitmap.Config.ARGB_8888);

            // Positions and sizes are fractions of the screen; for example, windowX 480 on a
            // 1920-wide screen gives a position of 0.25.
            return new Cue.Builder()
                    .setBitmap(bitmap)
                    .setPosition((float) windowX / screenWidth)
                    .setPositionAnchor(Cue.ANCHOR_TYPE_START)
                    .setLine((float) windowY / screenHeight, Cue.LINE_TYPE_FRACTION)
                    .setLineAnchor(Cue.ANCHOR_TYPE_START)
                    .setSize((float) objectWidth / screenWidth)
                    .setBitmapHeight((float) objectHeight / screenHeight)
                    .build();
        }

        private void parsePresentation(ParsableByteArray buffer, int sectionLength) {
            // 19 bytes covers the width, the height, 11 skipped bytes and the two window
            // coordinates; a shorter segment leaves the state unchanged.
            if (sectionLength < 19) {
                return;
            }
            screenWidth = buffer.readUnsignedShort();
            screenHeight = buffer.readUnsignedShort();
            buffer.skipBytes(11);
            windowX = buffer.readUnsignedShort();
            windowY = buffer.readUnsignedShort();
        }

        private void parsePalette(ParsableByteArray buffer, int sectionLength) {
            
            // A valid length is a 2-byte header plus 5-byte entries, such as 12 for two entries;
            // any other length is ignored.
            if (sectionLength % 5 != 2) {
                return;
            }
            buffer.skipBytes(2); 

            // Entries missing from this segment become 0, which is transparent.
            Arrays.fill(palette, 0);

            // Each entry is an index followed by Y, Cr, Cb and alpha bytes.
            int entryCount = sectionLength / 5;
            // Integer division drops the 2-byte header from the count, since (5n + 2) / 5 equals
            // n; for example, 12 / 5 = 2.
            for (int i = 0; i < entryCount; i++) {
                int index = buffer.readUnsignedByte();
                int y = buffer.readUnsignedByte();
                int v = buffer.readUnsignedByte();
                int u = buffer.readUnsignedByte();
                int a = buffer.readUnsignedByte();

                // YCbCr to RGB with the BT.601 coefficients, where v is Cr and u is Cb; results
                // can fall outside 0 to 255 and are clamped below.
                int r = (int) (y + 1.40200 * (v - 128));
                int g = (int) (y - 0.34414 * (u - 128) - 0.71414 * (v - 128));
                int b = (int) (y + 1.77200 * (u - 128));
                // Alpha takes the top byte, so an alpha of 128 or more gives a negative int, which
                // is still a valid ARGB value.
                palette[index] =
                        (a << 24)
                                | (Util.constrainValue(r, 0, 255) << 16)
                                | (Util.constrainValue(g, 0, 255) << 8)
                                | Util.constrainValue(b, 0, 255);
            }
            hasPalette = true;
        }

        private void parseObject(ParsableByteArray buffer, int sectionLength) {
            if (sectionLength < 4) {
                return;
            }
            buffer.skipBytes(3);
            // Bit 0x80 of the flag byte marks the first fragment, which carries the length and
            // size header.
            boolean isBaseFragment = (buffer.readUnsignedByte() & 0x80) != 0;
            sectionLength -= 4;

            if (isBaseFragment) {
                if (sectionLength < 7) {
                    return;
                }
                // The 24-bit length counts the 4 bytes of width and height, hence the -4 when
                // sizing objectData; for example, 1004 gives 1000 bytes of pixel data.
                int totalObjectDataLength = buffer.readUnsignedInt24();
                if (totalObjectDataLength < 4) {
                    return;
                }
                objectWidth = buffer.readUnsignedShort();
                objectHeight = buffer.readUnsignedShort();
                // Sets the expected size and rewinds to the start, discarding any earlier partial
                // object.
                objectData.reset(totalObjectDataLength - 4);
                sectionLength -= 7;
            }

            int position = objectData.getPosition();
            int limit = objectData.limit();
            // Later fragments append at the saved position, and before any first fragment the
            // limit is 0, so nothing is read. Bytes beyond the expected total are left for
            // readSegment to skip.
            if (position < limit && sectionLength > 0) {
                int bytesToRead = Math.min(sectionLength, limit - position);
                buffer.readBytes(objectData.getData(), position, bytesToRead);
                objectData.setPosition(position + bytesToRead);
            }
        }
    }
}
