package app.dialog;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Bottom sheet that asks where a feedback picture comes from: the camera (confirm) or the
 * gallery (cancel).
 */
public class FeedbackDialog extends BaseBottomSheetDialogFragment {
    public static final Companion Companion = new Companion();

    private Callback callback;
    /** Largest share of the screen height that the sheet may take. */
    private float maxHeightFraction = 1f;

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_feedback_photo;
    }

    @Override
    public void bindView(View view, Context context) {
        int maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * maxHeightFraction);
        if (view.getLayoutParams() != null && view.getLayoutParams().height > maxHeight) {
            view.getLayoutParams().height = maxHeight;
        }
        view.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        view.findViewById(R.id.tv_choose_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(FragmentManager fragmentManager) {
        showSafely(fragmentManager);
    }

    public static final class Companion {
        private Companion() {
        }

        public FeedbackDialog newInstance(float maxHeightFraction, Callback callback) {
            FeedbackDialog dialog = new FeedbackDialog();
            dialog.maxHeightFraction = maxHeightFraction;
            dialog.callback = callback;
            return dialog;
        }
    }

    /** confirm: take a photo; cancel: pick one from the gallery. */
    public interface Callback {
        void onConfirm();

        void onCancel();
    }
}
