/*
 * Shows a list of apps, each with its icon and label, and records the chosen app's package name.
 * The constructor loads the icon, label and package name once for every ResolveInfo entry, so
 * binding only copies stored values into recycled rows. A tap looks up the row's package name,
 * passes it to NotificationHelper.setPreferredPlayer and then dismisses the dialog that hosts the
 * list, when one was given.
 */
package app.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.web.NotificationHelper;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * 应用列表，点击某个应用后记录其包名并关闭对话框
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    Context context;

    List<AppInfo> items;

    AlertDialog dialog;

    public AppListAdapter(Context c, AlertDialog dialog,
                          List<ResolveInfo> mks) {
        context = c;
        // Sized to the input. List order follows the order of the given ResolveInfo entries, and
        // duplicate entries are kept as separate rows.
        items = new ArrayList<>(mks.size());
        this.dialog = dialog;

        // The application context's package manager is used to load the icon and label of every
        // entry.
        PackageManager pm = context.getApplicationContext().getPackageManager();
        for (ResolveInfo resolveInfo : mks) {
            AppInfo item = new AppInfo();
            item.icon = resolveInfo.loadIcon(pm);
            item.label = resolveInfo.loadLabel(pm).toString();
            String pkg = NotificationHelper.getPackageNameOf(resolveInfo);
            item.packageName = pkg;
            items.add(item);
        }
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppInfo item = items.get(position);
        holder.iconView.setImageDrawable(item.icon);
        holder.titleView.setText(item.label);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_info, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner, non-static class so the click handler can reach the adapter's items and dialog.
     */
    class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it matches the row's current place in the
            // list rather than the place it had when bound.
            int adapterPosition = getAdapterPosition();
            String packageName = items.get(adapterPosition).packageName;

            NotificationHelper.setPreferredPlayer(v.getContext(), packageName);
            // A null dialog is allowed; the choice is still saved, only the dismiss step is
            // skipped.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Per-app values cached at construction, so binding never queries the package manager again.
     */
    static class AppInfo {
        Drawable icon;
        String label;
        String packageName;
    }
}
