package app.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import di.a1_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

abstract class TopicsManagerFutures {

    // Abstract method to get topics asynchronously
    abstract fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

    // Private nested class implementing TopicsManagerFutures on top of a TopicsManager
    private class TopicsManagerImpl(
        private val topicsManager: TopicsManager
    ) : TopicsManagerFutures() {
        override fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> {
            // A new scope is built on each call, so concurrent requests never share a Job.
            val coroutineScope = CoroutineScope(a1_2.c())
            return t0.b_2.c(
                coroutineScope.async {
                    // getTopics suspends, so it runs inside async and the resulting Deferred is
                    // passed on as the returned future.
                    topicsManager.getTopics(request)
                }
            )
        }
    }

    companion object {
        // Factory method to create an instance of TopicsManagerFutures, or null when no TopicsManager is available
        @JvmStatic
        fun create3(context: Context): TopicsManagerFutures? {
            // obtain gives null on devices where the Topics API is unavailable, which callers see
            // as a null result.
            val manager = TopicsManager.obtain(context)
            return if (manager != null) {
                TopicsManagerImpl(manager)
            } else {
                null
            }
        }
    }
}
