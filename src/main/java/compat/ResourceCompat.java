/*
 * Static helpers that load color state lists through ContextCompat and drawables through
 * AppCompat's ResourceManagerInternal, a restricted API, which is why the class suppresses the
 * RestrictedAPI lint check.
 */
package compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

@SuppressLint("RestrictedAPI")
public final class ResourceCompat {

    public static ColorStateList getColorStateList(final Context context, int resId) {
        return androidx.core.content.ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(final Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
}
