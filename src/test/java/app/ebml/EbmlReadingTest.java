/*
 * Tests, under Robolectric, an EBML prober that must accept a well-formed WebM header and reject
 * anything else. It also tests a varint reader that reads successive variable-length numbers from
 * one stream.
 */
package app.ebml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EbmlReadingTest {

  @Test
  public void probesWebmHeaderAndRejectsOtherInput() throws Exception {
    // EBML header (size 11): EBMLVersion 1, DocType "webm"; then a Segment id.
    assertTrue(new EbmlProber().probe(input(0x1A, 0x45, 0xDF, 0xA3, 0x8B,
        0x42, 0x86, 0x81, 0x01, 0x42, 0x82, 0x84, 'w', 'e', 'b', 'm', 0x18, 0x53, 0x80, 0x67)));
    // The DocType child claims 5 bytes, running past the header's 11.
    assertFalse(new EbmlProber().probe(input(0x1A, 0x45, 0xDF, 0xA3, 0x8B,
        0x42, 0x86, 0x81, 0x01, 0x42, 0x82, 0x85, 'w', 'e', 'b', 'm', 0x18, 0x53, 0x80, 0x67)));
    // A RIFF/WAVE header zero-padded to 64 bytes lacks the EBML id at its start, so it must be
    // rejected.
    assertFalse(new EbmlProber().probe(input(Arrays.copyOf("RIFF\0\0\0\0WAVEfmt ".getBytes(), 64))));
  }

  @Test
  public void readsVarintsOneAfterAnother() throws Exception {
    ExtractorInput input = input(0x42, 0x86, 0x1A, 0x45, 0xDF, 0xA3);
    VarintReader reader = new VarintReader();
    // 0x42 has its first set bit in second place, so two bytes are read. With the marker bit
    // removed (third argument true), 0x42 0x86 gives 0x286.
    assertEquals(0x286, reader.readVarint(input, false, true, 8));
    // With the third argument false the marker is kept, so all four bytes come back as 0x1A45DFA3.
    assertEquals(0x1A45DFA3L, reader.readVarint(input, false, false, 8));
    // Once the bytes are used up and the second argument is true, the read is expected to give -1.
    assertEquals(-1, reader.readVarint(input, true, true, 8));
  }

  private static ExtractorInput input(int... values) {
    byte[] data = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      data[i] = (byte) values[i];
    }
    return input(data);
  }

  private static ExtractorInput input(byte[] data) {
    ByteArrayInputStream stream = new ByteArrayInputStream(data);
    // Serves the array as a stream, turning a -1 read into ExoPlayer's end-of-input result.
    return new DefaultExtractorInput((buffer, offset, length) -> {
      int read = stream.read(buffer, offset, length);
      return read < 0 ? C.RESULT_END_OF_INPUT : read;
    }, 0, data.length);
  }
}
