/*
 * Static visibility helpers for View. Each throws on a null view and calls setVisibility only when
 * the value would change.
 */
package app.util;

import android.view.View;

import app.lifecycle.TextDecoder;
import kotlin.jvm.internal.Intrinsics;

public final class ViewUtilsKt {


    /**
     * 0 is View.VISIBLE. The Intrinsics check throws when the receiver is null.
     */
    public static final boolean isVisible(View $this$disViewgone) {
        Intrinsics.checkNotNullParameter($this$disViewgone, TextDecoder.decode("T3QcaQE-", "testflag"));
        return $this$disViewgone.getVisibility() == 0;
    }

    public static final void hide(View $this$gone) {
        Intrinsics.checkNotNullParameter($this$gone, TextDecoder.decode("T3QcaQE-", "testflag"));
        // 8 is View.GONE, so the view also gives up its layout space. When the view is already
        // gone, the setter is not called again.
        if ($this$gone.getVisibility() != 8) {
            $this$gone.setVisibility(8);
        }
    }

    /**
     * 设置view隐藏，该view保留占位空间
     */
    public static final void makeInvisible(View $this$invisible) {
        Intrinsics.checkNotNullParameter($this$invisible, TextDecoder.decode("T3QcaQE-", "testflag"));
        // 4 is View.INVISIBLE.
        if ($this$invisible.getVisibility() != 4) {
            $this$invisible.setVisibility(4);
        }
    }

    public static final void show(View $this$visible) {
        Intrinsics.checkNotNullParameter($this$visible, TextDecoder.decode("T3QcaQE-", "testflag"));
        // 0 is View.VISIBLE.
        if ($this$visible.getVisibility() != 0) {
            $this$visible.setVisibility(0);
        }
    }
}
