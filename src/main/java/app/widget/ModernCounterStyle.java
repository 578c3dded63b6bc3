/*
 * Blurs the panel with a render effect that uses the given radius both horizontally and
 * vertically.
 */
package app.widget;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;

/**
 * Frosting for Android 12 and later: a render-effect blur of the panel.
 */
public class ModernCounterStyle implements CircleCounter.Style {
    @Override
    public void apply(CircleCounter view, float radius) {
        // RenderEffect exists only from API 31, so older devices skip the call and get no frosting
        // at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            view.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP));
        }
    }
}
