package app.ebml;

import app.core.EbmlException;

import app.io.ByteSource;

import java.io.IOException;

/**
 * Receives elements decoded from an EBML stream. Contents of a master element arrive between its
 * start and end calls.
 */
public interface EbmlOutput {
    void endMasterElement(int id) throws EbmlException;

    int getElementType(int id);

    boolean isLevel1Element(int id);

    void binaryElement(int id, int contentsSize, ByteSource input) throws IOException;

    void floatElement(int id, double value) throws EbmlException;

    void integerElement(int id, long value) throws EbmlException;

    void stringElement(int id,   String value) throws EbmlException;

    void startMasterElement(int id, long contentsSize, long headerSize) throws EbmlException;
}
