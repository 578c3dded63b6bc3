/*
 * Reader contract: init binds the handler, read consumes input, and reset restarts.
 */
package ebml;

import java.io.IOException;

import z5.j_2;

interface EbmlReader {
    void init(EbmlEventHandler ebmlEventHandler);

    boolean read(j_2 input) throws IOException;

    void reset();
}
