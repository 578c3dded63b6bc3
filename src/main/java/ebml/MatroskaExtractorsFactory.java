/*
 * Singleton factory: a() returns the array from BestCacheBundle.createExtractors, and b() passes
 * itself, the uri and the map to n_2.a.
 */
package ebml;

import android.net.Uri;

import java.util.Map;

import z5.i_2;
import z5.n_2;
import z5.o_2;

public final class MatroskaExtractorsFactory implements o_2 {
    public static final MatroskaExtractorsFactory INSTANCE = new MatroskaExtractorsFactory();

    private MatroskaExtractorsFactory() {
    }

    @Override // z5.o_2
    public final i_2[] a() {
        return BestCacheBundle.createExtractors();
    }

    @Override // z5.o_2
    public i_2[] b(Uri uri, Map map) {
        return n_2.a(this, uri, map);
    }
}
