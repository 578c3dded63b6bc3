package app.callback;

/**
 * Declares no members of its own; P1, P2 and P3 appear in no signature here, and only R reaches
 * ResultCallback.
 */
public interface TripleParamCallback<P1, P2, P3, R> extends ResultCallback<R> {
}
