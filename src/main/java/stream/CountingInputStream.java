/*
 * Passes every call through to the wrapped stream while counting bytes that arrive through the
 * array reads and skip. Each array read also hands the buffer, offset, requested length and the
 * count before that read to AssetReader.onBytesRead. reset sets the count back to zero.
 */
package stream;

import java.io.IOException;
import java.io.InputStream;

import codec.AssetReader;

public class CountingInputStream extends InputStream {
  protected volatile InputStream wrapped;

  long bytesRead = 0L;

  public CountingInputStream(InputStream wrapped) {
    this.wrapped = wrapped;
  }

  public int available() throws IOException {
    return this.wrapped.available();
  }

  public void close() throws IOException {
    this.wrapped.close();
  }

  public synchronized void mark(int readlimit) {
    this.wrapped.mark(readlimit);
  }

  public boolean markSupported() {
    return this.wrapped.markSupported();
  }

  public int read() throws IOException {
    return this.wrapped.read();
  }

  public int read(byte[] b) throws IOException {
    // Routed through the three-argument read, so whole-array reads are counted and reported too.
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len) throws IOException {
    int numRead = this.wrapped.read(b, off, len);
    AssetReader.onBytesRead(b, off, len, bytesRead);
    if (numRead != -1)
      this.bytesRead += numRead;
    return numRead;
  }

  public synchronized void reset() throws IOException {
    this.wrapped.reset();
    this.bytesRead = 0L;
  }

  public long skip(long n) throws IOException {
    long numSkipped = this.wrapped.skip(n);
    this.bytesRead += numSkipped;
    return numSkipped;
  }
}
