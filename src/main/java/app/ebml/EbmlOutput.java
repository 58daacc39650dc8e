/*
 * Callback interface that receives parsed EBML elements by ID: it reports each element's type and
 * whether it is level 1, and it accepts master element start and end events and typed leaf values.
 * Binary contents arrive together with the input, so the implementation reads them itself.
 */
package app.ebml;

import com.google.android.exoplayer2.ParserException;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

public interface EbmlOutput {
    void endMasterElement(int id) throws ParserException;

    int getElementType(int id);

    boolean isLevel1Element(int id);

    void binaryElement(int id, int contentsSize, ExtractorInput input) throws IOException;

    void floatElement(int id, double value) throws ParserException;

    void integerElement(int id, long value) throws ParserException;

    void stringElement(int id,   String value) throws ParserException;

    void startMasterElement(int id, long contentsSize, long headerSize) throws ParserException;
}
