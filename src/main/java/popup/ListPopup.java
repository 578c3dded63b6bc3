/*
 * Shows a dropdown list next to an anchor view and decides whether it opens upwards or downwards,
 * how tall it may be and where it sits horizontally, keeping it clear of an ad layout in the host
 * activity. show posts showAtAnchor to the anchor's queue so positions and sizes are read after
 * layout. The static cachedAdHeight is shared by all instances; it is fed by cacheAdHeightAsync
 * and by showAtAnchor, and read when the ad layout has not been measured yet. When the ad layout
 * may still resize after the popup appears, a one-shot layout listener shrinks the popup root to
 * match.
 */
package popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lifecycle.TextDecoder;
import app.workout2.ThemeUtils;
import app.uiflags.SystemUiHelper;
import app.util.DialogHelper;
import app.util.DimenUtil;
import app.util.FileLogger;
import app.util.LocaleUtils;
import app.util.StepUtils;
import app.web.DisplayHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Arrays;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class ListPopup extends BaseAnchorPopup {
    RecyclerView recyclerView;

    private DropDownAdapter adapter = null;
    private int minItemWidth = 0;
    /**
     * Shared by every instance; -1 until a positive ad height has been measured.
     */
    public static int cachedAdHeight = -1;

    public ListPopup(Context context, View anchorView, String[] items, int selectedIndex, int height, DialogHelper.SelectionListener listener) {
        super(context, anchorView, items, selectedIndex, height, listener);
    }

    public static void cacheAdHeightAsync(ViewGroup adLayout) {
        if (cachedAdHeight > 0) return;
        // Posted so the height is read after the ad layout has had a layout pass; a zero result
        // leaves the cache unchanged.
        adLayout.post(() -> cacheMeasuredHeight(adLayout));
    }

    public static int getCachedAdHeight(Context context) {
        if (cachedAdHeight > 0) return cachedAdHeight;
        // Falls back to a 70dp dimension until a real height is cached.
        return context.getResources().getDimensionPixelSize(R.dimen.cm_dp_70);
    }

    private static void cacheMeasuredHeight(ViewGroup adLayout) {
        if(adLayout != null) {
            int height = adLayout.getMeasuredHeight();
            if (height > 0) {
                cachedAdHeight = height;
            }
        }
    }

    private void showAtAnchor(ListPopup popupWindow) {
        Context context = getContext();
        if(context == null || popupWindow == null || anchorView == null){
            return;
        }

        if (StepUtils.isLogEnabled())FileLogger.getInstance().error(TextDecoder.decode("FXRk", "testflag"), context.getResources().getDimensionPixelSize(R.dimen.cm_dp_70) + TextDecoder.decode("LA==", "testflag") + cachedAdHeight);
        // Only an Activity context allows the finishing check and the ad layout lookups below.
        final boolean isActivity = context instanceof Activity;
        if (isActivity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, ThemeUtils.Companion.isDarkMode(context) ? R.drawable.shape_list_pop_up_dark : R.drawable.shape_list_pop_up));
        popupWindow.setElevation(DimenUtil.dpToPx(context, 2.0F));
        // Captured before this call may raise cachedAdHeight below, so the layout listeners can
        // compare against the height used at show time.
        int currentAdHeight = getCachedAdHeight(context);

        final int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        final int[] anchorLocation = new int[2];
        anchorView.getLocationInWindow(anchorLocation);
        final int anchorViewX = anchorLocation[0];
        final int anchorViewY = anchorLocation[1];
        final int AD_AREA_MARGIN = DimenUtil.dpToPx(context, 6.0F);
        // decide whether the popup has to open upwards so it does not cover the ad layout
        final boolean overlapOnTheAdLayout;
        if (isActivity) {
            Activity activity = (Activity) context;
            View adLayoutView = activity.findViewById(R.id.ad_layout);
            if (adLayoutView != null) {
                int[] adLayoutLocation = new int[2];
                adLayoutView.getLocationInWindow(adLayoutLocation);

                int visibleTop = adLayoutLocation[1];
                // When the ad is not laid out or not visible, its recorded top is moved up by the
                // cached height to estimate where it will begin. Example: top 1800, cache 200
                // gives 1600.
                if (adLayoutView.getMeasuredHeight() == 0 || adLayoutView.getVisibility() != View.VISIBLE) {
                    visibleTop -= getCachedAdHeight(context);
                }

                int adLayoutTop = visibleTop;

                boolean isAdLayoutVisibleInViewport = adLayoutTop > anchorViewY; //看看ad layout有没有进入region

                if (isAdLayoutVisibleInViewport) {
                    int spaceAbove = anchorViewY - DisplayHelper.instance.getNavigationBarHeight(context);
                    int spaceBelow = adLayoutTop - anchorViewY;
                    // Opens upwards when the room above, minus the nav bar, beats the room down to
                    // the ad minus a 6dp margin. Example: anchor at 1200, nav bar 100, ad top
                    // 1600: 1100 > 400 - margin, so true.
                    if (spaceAbove > spaceBelow - AD_AREA_MARGIN) {
                        overlapOnTheAdLayout = true;
                    } else {
                        overlapOnTheAdLayout = false;
                    }
                } else {
                    overlapOnTheAdLayout = false;
                }
            } else {
                overlapOnTheAdLayout = false;
            }
        } else {
            overlapOnTheAdLayout = false;
        }

        int popupY;
        int rootViewHeight = anchorViewY;
        final boolean disableGap;
        final boolean alignBottom;
        // Also opens upwards for any anchor in the lower half of the screen.
        if (overlapOnTheAdLayout || anchorViewY > screenHeight / 2) {
            // open upwards; the space above the anchor is the available height
            final boolean multiWindow;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S_V2){
                multiWindow = isActivity && ((Activity) context).isInMultiWindowMode();
            }else {
                multiWindow = false;
            }
            // On Android N or in multi-window mode (only checked on S_V2 and up) the nav bar
            // height is not subtracted here nor added back to popupY later.
            disableGap = Build.VERSION.SDK_INT == Build.VERSION_CODES.N || multiWindow;
            if (!disableGap) {
                rootViewHeight -= DisplayHelper.instance.getNavigationBarHeight(context);
            }
            // Provisional; popupY is recomputed from the content height further down.
            popupY = 0;
            alignBottom = true;
        } else {
            //show from the bottom of anchorView
            popupY = anchorViewY + anchorView.getMeasuredHeight();
            // Room from the anchor's bottom edge to the screen bottom, minus the 6dp margin.
            rootViewHeight = screenHeight - popupY - AD_AREA_MARGIN;
            disableGap = false;
            alignBottom = false;
        }

        if (!alignBottom && isActivity) {
            // opening downwards: keep the popup above the ad layout and shrink it again once the ad is laid out
            Activity activity = (Activity) context;
            View adLayout = activity.findViewById(R.id.ad_layout);
            if(adLayout != null) {
                int[] location = new int[2];
                adLayout.getLocationInWindow(location);

                int adHeight = adLayout.getMeasuredHeight();
                // The cache only grows from here, so a smaller later measurement never replaces
                // it.
                if(adHeight > cachedAdHeight){
                    cachedAdHeight = adHeight;
                }
                if (adHeight != 0 && adLayout.getVisibility() == View.VISIBLE) {
                    // Both branches remove the band from the ad's top to the screen bottom; an
                    // unmeasured ad also removes the cached height. Example: screen 2000, popupY
                    // 500, margin 18 gives 1482; ad top 1800 leaves 1282, or 1082 with a cached
                    // 200.
                    rootViewHeight -= screenHeight - location[1];
                } else {
                    rootViewHeight -= screenHeight - location[1];
                    if (adHeight == 0) {
                        rootViewHeight -= getCachedAdHeight(context);
                    }
                }

                // The listener closures reuse the location array, overwriting it, while initialTop
                // keeps the top seen at show time.
                int initialTop = location[1];
                final boolean hasBottomNavigationInMultiGestureMode = !SystemUiHelper.isNavBarVisible(activity);
                // With the nav bar hidden the ad may still move after the popup is shown, so the
                // popup is resized on the ad's next real layout change.
                if(hasBottomNavigationInMultiGestureMode) {
                    adLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            try {
                                adLayout.getLocationInWindow(location);
                                int newAdHeight = adLayout.getMeasuredHeight();
                                boolean sizeChanged = true;
                                // No change counts only when the ad still has no height and either
                                // its top has not moved or it had no height at show time.
                                if ((initialTop == location[1] || adHeight == 0) && newAdHeight == 0) {
                                    sizeChanged = false;
                                }
                                int paddingBottom = 0;
                                // If the ad appeared after the popup was shown, the bottom
                                // container's extra height beyond the ad is also taken off the
                                // popup.
                                if(adHeight == 0 && newAdHeight > 0) {
                                    //需要用底部的Height
                                    View llBottomContainer = activity.findViewById(R.id.ll_bottom_container);
                                    if(llBottomContainer != null && llBottomContainer.getMeasuredHeight() > newAdHeight){
                                        paddingBottom = llBottomContainer.getMeasuredHeight() - newAdHeight;
                                    }
                                }
                                int adHeightNoMatter = getCachedAdHeight(activity);
                                // If the cached height is now below the one used at show time, the
                                // difference is given back to the popup as negative padding.
                                if(adHeightNoMatter < currentAdHeight){
                                    paddingBottom -= (currentAdHeight - adHeightNoMatter);//补回去哪个最开始的。
                                }
                                if(sizeChanged) {
                                    // Removed before resizing so the adjustment runs once.
                                    adLayout.removeOnLayoutChangeListener(this);
                                    int childPopHeight = ListPopup.this.getHeight() - paddingBottom;
                                    if(SystemUiHelper.isNavBarVisible(activity)) {
                                        childPopHeight -= DisplayHelper.instance.getStatusBarHeight(context);
                                    }
                                    if (childPopHeight > 0) {
                                        // The content's parent is the popup's root view; setting
                                        // its layout height resizes the window content without
                                        // calling update.
                                        View root = (View) ListPopup.this.getContentView().getParent();
                                        root.getLayoutParams().height = childPopHeight;
                                        root.requestLayout();
                                    }
                                }
                            }catch (Exception exception){
                                exception.printStackTrace();
                            }
                        }
                    });
                }else if(adHeight == 0){
                    // Without gesture navigation, a listener is needed only when the ad had no
                    // height at show time; the popup is resized once the ad gets any height.
                    adLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            try {
                                adLayout.getLocationInWindow(location);
                                int newAdHeight = adLayout.getMeasuredHeight();

                                boolean sizeChanged = newAdHeight != 0;
                                int paddingBottom = 0;
                                if(newAdHeight > 0) {
                                    //需要用底部的Height
                                    View llBottomContainer = activity.findViewById(R.id.ll_bottom_container);
                                    if(llBottomContainer != null && llBottomContainer.getMeasuredHeight() > newAdHeight){
                                        paddingBottom = llBottomContainer.getMeasuredHeight() - newAdHeight;
                                    }
                                }
                                int adHeightNoMatter = getCachedAdHeight(activity);
                                if(adHeightNoMatter < currentAdHeight){
                                    paddingBottom -= (currentAdHeight - adHeightNoMatter);//补回去哪个最开始的。
                                }
                                if(sizeChanged) {
                                    adLayout.removeOnLayoutChangeListener(this);
                                    int childPopHeight = ListPopup.this.getHeight() - paddingBottom;
                                    if (childPopHeight > 0) {
                                        View root = (View) ListPopup.this.getContentView().getParent();
                                        root.getLayoutParams().height = childPopHeight;
                                        root.requestLayout();
                                    }
                                }
                            }catch (Exception exception){
                                exception.printStackTrace();
                            }
                        }
                    });
                }
                if(rootViewHeight<0){
                    // Keeps a 60dp minimum when the ad band leaves no room.
                    rootViewHeight = DimenUtil.dpToPx(context, 60.0F);
                }
            }
        }

        popupWindow.getContentView().measure(0, 0);
        // Natural height of the whole list measured with unspecified constraints.
        final int CELL_HEIGHT = popupWindow.getContentView().getMeasuredHeight();
        if (CELL_HEIGHT != 0) {
            if (rootViewHeight > CELL_HEIGHT) {
                if (alignBottom) {
                    // When the list fits, it shrinks to its natural height, and an upward popup is
                    // moved so its bottom meets the anchor top. Example: anchor at 1200, nav 100:
                    // height 1100, content 400, popupY = 1100 - 400 + 100 = 800.
                    popupY = rootViewHeight - CELL_HEIGHT + (disableGap ? 0 : DisplayHelper.instance.getNavigationBarHeight(context));
                }
                rootViewHeight = CELL_HEIGHT;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N && alignBottom) {
                // On Android N an upward list that does not fit is drawn unclipped from below the
                // nav bar height, with that height removed from its own.
                popupWindow.setClippingEnabled(false);
                popupY = DisplayHelper.instance.getNavigationBarHeight(context);
                rootViewHeight -= DisplayHelper.instance.getNavigationBarHeight(context);
            }
        }

        // A fixedHeight other than -1 overrides every computed height.
        popupWindow.setHeight(fixedHeight == -1 ? rootViewHeight : fixedHeight);
        if (contentView != null) {
            ViewGroup.LayoutParams llp = contentView.getLayoutParams();
            if (llp != null) {
                llp.height = fixedHeight != -1 ? fixedHeight : rootViewHeight;
            }
        }
        int minWidth = context.getResources().getDisplayMetrics().widthPixels;
        final int POP_WIDTH = popupWindow.getContentView().getMeasuredWidth();
        // Items are widened to at least the list's natural width so every row matches the widest.
        popupWindow.updateMinItemWidth(POP_WIDTH);
        if(recyclerView != null) {
            recyclerView.setMinimumWidth(POP_WIDTH);
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) params;
                // Upward popups pin the list to the bottom so short lists hug the anchor.
                llp.gravity = alignBottom ? Gravity.BOTTOM : Gravity.TOP;
            }
        }

        int xOffsetAnchorWidth = anchorView.getMeasuredWidth();
        int xPos = anchorViewX;

        //对于布局是RTL的，不进行偏移，直接显示
        final boolean isRTLLayout = LocaleUtils.isRtlLayout(context);
        if (!isRTLLayout) {
            // In both LTR cases the popup's right edge is lined up with the anchor's right edge.
            // Example: anchor x 800, width 100, popup 300 on a 1080 screen: 280 < 300, so xPos =
            // 800 - 200 = 600.
            if ((minWidth - anchorViewX)  < POP_WIDTH) {
                xPos -= (POP_WIDTH - anchorView.getMeasuredWidth());
            } else {
                if (POP_WIDTH > xOffsetAnchorWidth) {
                    xPos -= (POP_WIDTH - xOffsetAnchorWidth);
                } else if (POP_WIDTH < xOffsetAnchorWidth) {
                    xPos += (xOffsetAnchorWidth - POP_WIDTH);
                }
            }
        }

        // Clamped so a popup wider than the room left of the anchor starts at the window's left
        // edge.
        if (xPos < 0) {
            xPos = 0;
        }

        // With NO_GRAVITY the offsets are window coordinates, matching getLocationInWindow above.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, popupY);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_mylistpopwindow;
    }

    @Override
    protected void onContentReady() {
        Context context = getContext();
        if(context == null){
            return;
        }
        this.setAnimationStyle(R.style.MyPopupAnimation);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter displays the items array as a list.
        adapter = new DropDownAdapter(Arrays.asList(items));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The selection is updated and dismiss runs before the listener is told of the
                // position.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                dismiss();
                if(listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
        // Brings the preselected row into view when one is set.
        if(selectedIndex != -1) {
            recyclerView.scrollToPosition(selectedIndex);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Any throwable from the platform dismiss is swallowed, so the click handler still
            // reaches the listener.
            super.dismiss();
        }catch (Throwable ignore){}
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateMinItemWidth(int width) {
        try {
            // The width only grows; a refresh rebinds rows so convert applies the new minimum.
            // Errors such as a missing list are printed and ignored.
            if (width > minItemWidth) {
                minItemWidth = width;
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void show() {
        if(getContext() == null) return;
        if(anchorView == null) return;
        // Posted so the anchor's position and size are read after its layout pass.
        anchorView.post((() -> showAtAnchor(ListPopup.this)));
    }
    private class DropDownAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        private DropDownAdapter(List<String> items) {
            super(R.layout.item_pref_drop_down_2_value_drop_down2, items);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // The row and its text get the shared minimum width, and the text is marked selected
            // only for selectedIndex.
            helper.itemView.setMinimumWidth(minItemWidth);
            helper.getView(R.id.tv_text).setMinimumWidth(minItemWidth);
            helper.setText(R.id.tv_text, item);
            helper.getView(R.id.tv_text).setSelected(helper.getAdapterPosition() == selectedIndex);
            helper.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
