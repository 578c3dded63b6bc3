/*
 * Single-result callback; AdsManager.initialize reports success or failure through it.
 */
package ads2;

public interface LoadCallback {
    void onResult(boolean success);
}
