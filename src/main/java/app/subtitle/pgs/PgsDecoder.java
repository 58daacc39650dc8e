package app.subtitle.pgs;

import android.graphics.Bitmap;

import e4.e1_2;
import e4.p0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.Inflater;

import r3.h_2;
import r3.i_2;

/**
 * Decodes one sample of PGS bitmap subtitle segments. Palette, object and presentation segments
 * fill PgsState until an end segment builds a cue.
 */
public final class PgsDecoder extends h_2 {

    private static final int SEGMENT_TYPE_PALETTE = 20;
    private static final int SEGMENT_TYPE_OBJECT = 21;
    private static final int SEGMENT_TYPE_PRESENTATION = 22;
    private static final int SEGMENT_TYPE_END = 128;

    private final p0_2 buffer;
    private final p0_2 inflatedBuffer;
    private final PgsState state;

    private Inflater inflater;

    public PgsDecoder() {
        super("PgsDecoder");
        
        buffer = new p0_2();
        inflatedBuffer = new p0_2();
        state = new PgsState();
    }

    @Override
    protected i_2 A(
            byte[] data, int length, boolean reset) {
        buffer.S(data, length);
        inflate(buffer);
        // Cleared for each sample so that palette, size or object bytes from an earlier sample
        // never reach a cue built here.
        state.reset();

        List cues = new ArrayList();
        // Fewer than 3 remaining bytes cannot hold a segment header, so such a tail is dropped.
        // Each readSegment call moves forward, so the loop ends.
        while (buffer.a() >= 3) {
            r3.b_2 cue = readSegment(buffer, state);
            if (cue != null) {
                cues.add(cue);
            }
        }

        return new PgsSubtitle(Collections.unmodifiableList(cues));
    }

    // Replaces zlib-compressed input with its decompressed bytes.
    private void inflate(p0_2 buffer) {
        
        // 0x78 is the usual first byte of a zlib header, and other data is decoded as is. If
        // inflation fails, the original bytes stay in place.
        if (buffer.a() > 0 && buffer.j() == 0x78) {
            
            // Created for the first compressed sample and reused after that.
            if (inflater == null) {
                inflater = new Inflater();
            }
            
            if (e1_2.y0(buffer, inflatedBuffer, inflater)) {
                buffer.S(inflatedBuffer.e(), inflatedBuffer.g());
            }
        }
    }

    
    private static r3.b_2 readSegment(p0_2 buffer, PgsState state) {
        
        int limit = buffer.g();
        int segmentType = buffer.H();
        int segmentLength = buffer.N();
        int segmentEnd = buffer.f() + segmentLength;

        // A segment whose declared length runs past the data is cut off. Jumping to the end stops
        // the loop, and no cue comes from it.
        if (segmentEnd > limit) {
            buffer.U(limit);
            return null;
        }

        r3.b_2 cue = null;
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
                state.reset();
                break;
            default:
                break;
        }

        // Always resume at the declared end. This keeps unknown types, ignored short segments and
        // parsers that read less aligned.
        buffer.U(segmentEnd);
        return cue;
    }

    
    private static final class PgsState {

        private final p0_2 objectData;
        private final int[] palette;

        private int screenWidth;
        private int screenHeight;
        private int windowX;
        private int windowY;

        private int objectWidth;
        private int objectHeight;
        private boolean hasPalette;

        public PgsState() {
            objectData = new p0_2();
            palette = new int[256];
        }

        public void reset() {
            screenWidth = 0;
            screenHeight = 0;
            windowX = 0;
            windowY = 0;
            objectWidth = 0;
            objectHeight = 0;
            objectData.Q(0);
            hasPalette = false;
        }

        public r3.b_2 buildCue() {
            // Any missing piece yields no cue. The position must equal the limit, meaning every
            // object byte announced by the first fragment has arrived.
            if (screenWidth == 0
                    || screenHeight == 0
                    || objectWidth == 0
                    || objectHeight == 0
                    || objectData.g() == 0
                    || objectData.f() != objectData.g()
                    || !hasPalette) {
                return null;
            }

            // Computed in long because, e.g., 65535 x 65535 overflows int.
            long pixelCount = (long) objectWidth * objectHeight;
            if (pixelCount > Integer.MAX_VALUE) {
                return null;
            }

            objectData.U(0);

            // Decode the run-length encoded object data into palette colors.
            int[] pixels = new int[(int) pixelCount];
            int pixelIndex = 0;
            while (pixelIndex < pixels.length && objectData.a() > 0) {
                int colorIndex = objectData.H();
                if (colorIndex != 0) {
                    pixels[pixelIndex++] = palette[colorIndex];
                } else {
                    // After a zero byte, a zero ends the line and writes nothing. Bit 0x40 selects
                    // a 14-bit run length using the next byte, so 0x41 then 0x00 gives 256. Bit
                    // 0x80 means a color index follows; otherwise the run uses color 0.
                    int switchBits = objectData.H();
                    if (switchBits != 0) {
                        int runLength;
                        int color;
                        if ((switchBits & 0x40) == 0) {
                            runLength = switchBits & 0x3F;
                        } else {
                            runLength = (switchBits & 0x3F) << 8 | objectData.H();
                        }
                        color = (switchBits & 0x80) == 0 ? 0 : palette[objectData.H()];
                        // Runs are cut at the bitmap end, and pixels never reached stay 0, fully
                        // transparent.
                        int endIndex = Math.min(pixelIndex + runLength, pixels.length);
                        Arrays.fill(pixels, pixelIndex, endIndex, color);
                        pixelIndex = endIndex;
                    }
                }
            }

            Bitmap bitmap =
                    Bitmap.createBitmap(pixels, objectWidth, objectHeight, Bitmap.Config.ARGB_8888);

            // Placement and size are fractions of the screen. For example, windowX 480 on a
            // 1920-wide screen gives 0.25.
            return new r3.b_2.b_3()
                    .f(bitmap)
                    .k((float) windowX / screenWidth)
                    .l(0)
                    .h((float) windowY / screenHeight, 0)
                    .i(0)
                    .n((float) objectWidth / screenWidth)
                    .g((float) objectHeight / screenHeight)
                    .a();
        }

        private void parsePresentation(p0_2 buffer, int sectionLength) {
            // Shorter segments are ignored and keep the previous values.
            if (sectionLength < 19) {
                return;
            }
            screenWidth = buffer.N();
            screenHeight = buffer.N();
            buffer.V(11);
            windowX = buffer.N();
            windowY = buffer.N();
        }

        private void parsePalette(p0_2 buffer, int sectionLength) {
            
            // Valid lengths are 2 header bytes plus 5 per entry, so 12 gives entryCount 2.
            if (sectionLength % 5 != 2) {
                return;
            }
            buffer.V(2); 

            // Each palette segment replaces the whole table. Indices not listed become 0, fully
            // transparent.
            Arrays.fill(palette, 0);

            // Each entry is an index followed by Y, Cr, Cb and alpha bytes.
            int entryCount = sectionLength / 5;
            for (int i = 0; i < entryCount; i++) {
                int index = buffer.H();
                int y = buffer.H();
                int v = buffer.H();
                int u = buffer.H();
                int a = buffer.H();

                // Results can leave 0..255 before clamping. For example, y 255 with v 255 gives r
                // 433.
                int r = (int) (y + 1.40200 * (v - 128));
                int g = (int) (y - 0.34414 * (u - 128) - 0.71414 * (v - 128));
                int b = (int) (y + 1.77200 * (u - 128));
                palette[index] =
                        (a << 24)
                                | (e1_2.q(r, 0, 255) << 16)
                                | (e1_2.q(g, 0, 255) << 8)
                                | e1_2.q(b, 0, 255);
            }
            hasPalette = true;
        }

        private void parseObject(p0_2 buffer, int sectionLength) {
            if (sectionLength < 4) {
                return;
            }
            buffer.V(3);
            // Only the first fragment carries the total length and the dimensions. Later fragments
            // append at the current position.
            boolean isBaseFragment = (buffer.H() & 0x80) != 0;
            sectionLength -= 4;

            if (isBaseFragment) {
                if (sectionLength < 7) {
                    return;
                }
                int totalObjectDataLength = buffer.K();
                // The total includes 4 bytes of width and height, so 1004 leaves 1000 bytes of
                // object data.
                if (totalObjectDataLength < 4) {
                    return;
                }
                objectWidth = buffer.N();
                objectHeight = buffer.N();
                objectData.Q(totalObjectDataLength - 4);
                sectionLength -= 7;
            }

            int position = objectData.f();
            int limit = objectData.g();
            if (position < limit && sectionLength > 0) {
                // Copies are capped at the remaining room, so extra fragment bytes are dropped.
                int bytesToRead = Math.min(sectionLength, limit - position);
                buffer.l(objectData.e(), position, bytesToRead);
                objectData.U(position + bytesToRead);
            }
        }
    }
}
