package dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.util.EventLogger;
import app.util.StepUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import flags.FeatureFlags;
import app.workout2.FreeStorage;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Bottom dialog that shows free storage against the needed space. Its confirm button opens the
 * file chooser.
 */
public class LowMemoryDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {

    TextView confirmButton;
    TextView titleView;
    TextView descView;
    TextView remainSpaceView;
    TextView neededSpaceView;

    /**
     * When true, onStop skips the close intent.
     */
    boolean suppressCloseBroadcast = false;

    public LowMemoryDialog(Context context) {
        this(context, false);
    }

    public LowMemoryDialog(Context context, boolean suppressCloseBroadcast) {
        super(context, R.style.BottomUpDialog);
        this.suppressCloseBroadcast = suppressCloseBroadcast;

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_memory_low, null);

        bindViews(v);
        // bindViews must run first, because fillSpaceInfo writes into the views it finds.
        fillSpaceInfo(context);

        setView(v);

        setCanceledOnTouchOutside(false);
    }

    private void bindViews(View rootView) {
        confirmButton = rootView.findViewById(R.id.tv_confirm_button);
        titleView = rootView.findViewById(R.id.tv_title);
        descView = rootView.findViewById(R.id.tv_desc);
        remainSpaceView = rootView.findViewById(R.id.tv_remain_space);
        neededSpaceView = rootView.findViewById(R.id.tv_needed_space);
    }

    /**
     * Recolours the first occurrence of highlight in text.
     */
    private CharSequence highlightSpan(String text, String highlight, int highlightColor) {
        SpannableString spannableString = new SpannableString(text);
        int length = highlight.length();
        int start = text.indexOf(highlight);
        // If highlight is not found, an empty span at index 0 is set, so the text appears without
        // colour.
        if (start < 0) {
            start = 0;
            length = 0;
        }
        int end = start + length;
        ColorStateList availableBigColor = ColorStateList.valueOf(highlightColor);
        spannableString.setSpan(new TextAppearanceSpan(null, 0, -1, availableBigColor, null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private String getWarningText() {
        // This string is used both as the logged message and as the event tag.
        return "空间不足弹窗";
    }

    private void fillSpaceInfo(Context context) {
        confirmButton.setOnClickListener(this);
        // The cast truncates to whole megabytes.
        int freeSpaceInM = (int) new FreeStorage().getFreeStorageMb();
        String freeSpace = freeSpaceInM + "M";
        // getThresholdK is shown with an "M" suffix, so it is read as megabytes here.
        String neededSpace = FeatureFlags.getThresholdK(context) + "M";
        String remainText = context.getString(R.string.memory_low_remain, freeSpace);
        String neededText = context.getString(R.string.needed_space, neededSpace);
        // The free space is orange and the needed space is green. The number is coloured only
        // where its string occurs in the formatted text.
        remainSpaceView.setText(highlightSpan(remainText, freeSpace, 0xffff9b53));
        neededSpaceView.setText(highlightSpan(neededText, neededSpace, 0xff2bbb67));
    }

    @Override
    public void onClick(View v) {
        // Any click dismisses before the id check, so clicks on other views also close the dialog,
        // just without opening the chooser.
        dismiss();
        Context context = v.getContext();
        switch (v.getId()) {
            case R.id.tv_confirm_button:
                StepUtils.openFileChooser(context);
                EventLogger.logEventWithTag(context, "点击", getWarningText(), "去清理", null);
                break;
            default:
                return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logged on every start, not only the first show.
        EventLogger.logMessage(getContext(), getWarningText());

        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            window.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop sends this close action to LocalBroadcastManager, whether it follows confirm
        // or any other dismissal, unless suppressCloseBroadcast is set.
        if (!suppressCloseBroadcast) {
            LocalBroadcastManager.getInstance(getContext()).d(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_MEMORY_LOW_CLOSE"));
        }
    }
}
