/*
 * Contract for building an array of w2_2 from a Handler and video, audio, text and metadata
 * callbacks.
 */
package u5;

import android.os.Handler;

import n7.x_2;
import w5.s_2;
import a7.l_2;
import l6.f_2;

public interface a3_2 {

    w2_2[] a(
            Handler eventHandler,
            x_2 videoRendererEventListener,
            s_2 audioRendererEventListener,
            l_2 textRendererOutput,
            f_2 metadataRendererOutput);
}
