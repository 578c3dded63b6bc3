/*
 * Callbacks a reader drives for each EBML element: getElementType classifies an ID, master
 * elements get start and end calls, and each value kind has its own call.
 */
package ebml;

import java.io.IOException;

import app.player.f2_2;

import z5.j_2;

public interface EbmlEventHandler {
    void binaryElement(int id, int contentSize, j_2 input) throws IOException;

    void endMasterElement(int id) throws f2_2;

    void floatElement(int id, double value) throws f2_2;

    int getElementType(int id);

    void integerElement(int id, long value) throws f2_2;

    boolean isLevel1Element(int id);

    void startMasterElement(int id, long contentPosition, long contentSize) throws f2_2;

    void stringElement(int id, String value) throws f2_2;
}
