/*
 * Builds a map of the screen width and height, as decimal strings under the keys vpw and vph,
 * taken from DensityHelper.getScreenSize.
 */
package ads4;

import android.content.Context;
import android.graphics.Point;

import java.util.HashMap;
import java.util.Map;

public class ViewportParamsProvider extends PermissionChecker {


    public Map<String, String> getViewportParams(final wd.AdSource ad, final Context context) {
        Map<String, String> map = new HashMap<>();

        Point size = DensityHelper.getScreenSize(context);
        
        int width = size.x;
        int height = size.y;
        
        // If either dimension is zero, the map is returned empty rather than holding a single
        // entry.
        if (width != 0 && height != 0) {
            map.put("vpw", String.valueOf(width));
            map.put("vph", String.valueOf(height));
        }
        
        return map;
    }
}
