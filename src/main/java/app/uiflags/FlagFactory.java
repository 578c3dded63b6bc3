/*
 * Supplies the fallback flag set: enabled and visible off, pinned on.
 */
package app.uiflags;

public final class FlagFactory {
    public static final FlagTriple createDefault() { return new FlagTriple(false, false, true); }
}
