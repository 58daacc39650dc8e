/*
 * Decodes one small presentation-graphics sample, both raw and zlib-compressed, and checks the
 * resulting bitmap cue's placement, size and pixels.
 */
package app.subtitle.pgs;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import com.google.android.exoplayer2.text.Cue;
import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PgsDecoderTest {

  // A 1920x1080 presentation with the window at 480,810 (0x16), a palette with a red and a
  // half-transparent grey entry (0x14), a 4x2 run-length object (0x15), then the end (0x80).
  private static final byte[] SAMPLE = bytes(
      0x16, 0, 19, 0x07, 0x80, 0x04, 0x38, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x01, 0xE0, 0x03, 0x2A,
      0x14, 0, 12, 0, 0, 1, 82, 240, 90, 255, 2, 235, 128, 128, 128,
      0x15, 0, 22, 0, 1, 0, 0x80, 0, 0, 15, 0, 4, 0, 2,
      1, 2, 0, 0x82, 1, 0, 0, 0, 4, 0, 0,
      0x80, 0, 0);

  @Test
  public void decodesSampleIntoPlacedBitmapCue() throws Exception {
    assertCue(new PgsDecoder().decode(SAMPLE, SAMPLE.length, false).getCues(0).get(0));
  }

  @Test
  public void decodesZlibCompressedSample() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Deflating the same bytes must give the same cue, so the decoder is expected to detect and
    // inflate compressed input itself.
    try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
      deflater.write(SAMPLE);
    }
    byte[] data = out.toByteArray();
    assertCue(new PgsDecoder().decode(data, data.length, false).getCues(0).get(0));
  }

  private static void assertCue(Cue cue) {
    // Placement is a fraction of the 1920x1080 presentation: 480/1920 = 0.25 across and 810/1080 =
    // 0.75 down. Width and height are 4/1920 and 2/1080.
    assertEquals(0.25f, cue.position, 1e-6);
    assertEquals(0.75f, cue.line, 1e-6);
    assertEquals(Cue.LINE_TYPE_FRACTION, cue.lineType);
    assertEquals(4f / 1920, cue.size, 1e-6);
    assertEquals(2f / 1080, cue.bitmapHeight, 1e-6);
    Bitmap bitmap = cue.bitmap;
    assertEquals(4, bitmap.getWidth());
    assertEquals(2, bitmap.getHeight());
    int red = 0xFFEF0F0E;
    int grey = 0x80EBEBEB;
    // Pixels are row-major, four to a row, read back as getPixel(i % 4, i / 4); for example, i = 5
    // is x 1, y 1. The top row runs red, grey, red, red, and the bottom row is fully transparent
    // zero.
    int[] expected = {red, grey, red, red, 0, 0, 0, 0};
    for (int i = 0; i < expected.length; i++) {
      assertEquals("pixel " + i, expected[i], bitmap.getPixel(i % 4, i / 4));
    }
  }

  private static byte[] bytes(int... values) {
    byte[] data = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      data[i] = (byte) values[i];
    }
    return data;
  }
}
