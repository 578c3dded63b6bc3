/*
 * Builds a playable media source for a URI: when m7.l0_2.k0 reports type 2 it uses
 * HlsMediaSource.Factory, and otherwise h0_2.b_2, both over the same context-built factory.
 */
package ads4;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import v6.h0_2;

public class MediaSourceFactory {
    public static v6.u_2 createMediaSource(Uri uri, Context context) {
        l7.u_2 factory = new l7.u_2(context, m7.l0_2.i0(context, "myTarget"));
        // 2 is the HLS content type
        if (m7.l0_2.k0(uri) == 2) {
            y6.c_2 hlsFactory = new y6.c_2(factory);
            return new HlsMediaSource.Factory(hlsFactory).a(u5.t1_2.d(uri));
        }
        return new h0_2.b_2(factory).b(u5.t1_2.d(uri));
    }
}
