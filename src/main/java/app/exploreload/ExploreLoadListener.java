package app.exploreload;

/** Result of ExploreManager.load: whether a new bundle came in, or why the check failed. */
public interface ExploreLoadListener {
    void onFinished(boolean payloadChanged);

    void onError(String error);
}
