/*
 * Single-method interface: implementers report the spacing value that their view's layout uses.
 */
package app.util4;

/** A row description that gives the spacing its view is laid out with. */
public interface StyleSource {
    int getSpacing();
}
