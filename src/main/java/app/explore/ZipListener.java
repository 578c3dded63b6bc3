package app.explore;

/** Progress of a ZipTask unpacking a bundle. */
public interface ZipListener {
    void onStart();

    void onProgress(int percent);

    void onFinish();

    void onError(Exception e);
}
