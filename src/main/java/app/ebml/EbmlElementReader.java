package app.ebml;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

/**
 * Decodes elements one at a time, passing each to the output given to setOutput. reset discards
 * partial state so reading can start over.
 */
interface EbmlElementReader {
    /**
     * Sets the {@link EbmlOutput} that will receive extracted elements.
     *
     * @param output The {@link EbmlOutput}.
     */
    void setOutput(EbmlOutput output);

    /**
     * Resets any intermediate state of the reader.
     */
    void reset();

    /**
     * Reads element data from a {@link ExtractorInput}.
     *
     * @param input The {@link ExtractorInput} from which to read.
     * @throws IOException If there is a problem reading from the input.
     */
    boolean readElement(ExtractorInput input) throws IOException;
}
