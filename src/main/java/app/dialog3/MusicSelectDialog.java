/*
 * Bottom dialog listing the apps returned by NotificationHelper.queryPlayerApps in a RecyclerView,
 * through an AppListAdapter that also receives this dialog. onStart makes the window full width at
 * the bottom on a transparent background, and onWindowFocusChanged then caps its height at half
 * the screen.
 */
package app.dialog3;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.adapter.AppListAdapter;
import app.web.NotificationHelper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class MusicSelectDialog extends androidx.appcompat.app.AlertDialog {
    public MusicSelectDialog(Context context) {
        super(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_music_select, null);
        List<ResolveInfo> playerApps = NotificationHelper.queryPlayerApps(context, null);
        AppListAdapter adapter = new AppListAdapter(context, this, playerApps);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rv_music_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        setView(dialogView);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT width, -2 is WRAP_CONTENT height and 80 is Gravity.BOTTOM.
            window.setLayout(-1, -2);
            window.setGravity(80);
            window.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

    // Limits the dialog to half of the screen height
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Window window = getWindow();
            if (window != null) {
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                // The decor height is known only once the window has focus and is laid out; with
                // heightPixels 2000 a 1400 px decor exceeds 1000 and is set to 1000, while a 600
                // px decor is left as is.
                int windowHeight = window.getDecorView().getHeight();
                if (windowHeight > metrics.heightPixels / 2) {
                    window.setLayout(-1, metrics.heightPixels / 2);
                }
            }
        }
    }
}
