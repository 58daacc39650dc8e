package app.ebml;

import app.io.ByteSource;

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
     * Reads element data from a {@link ByteSource}.
     *
     * @param input The {@link ByteSource} from which to read.
     * @throws IOException If there is a problem reading from the input.
     */
    boolean readElement(ByteSource input) throws IOException;
}
