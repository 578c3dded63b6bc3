/*
 * Bottom sheet dialog that opens fully expanded instead of at its peek height.
 */
package dialog;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * 默认满屏展示的BottomSheetDialog
 */
public class ExpandedBottomSheetDialog extends com.google.android.material.bottomsheet.BottomSheetDialog {

    public ExpandedBottomSheetDialog(@NonNull Context context) {
        super(context, R.style.BottomDialogStyle);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public void show() {
        // The sheet container exists only after show inflates the dialog, so the state change must
        // follow it. Any Error or Exception is printed and swallowed, leaving the sheet shown in
        // its default state.
        super.show();
        try {

            FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        } catch (Error error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
