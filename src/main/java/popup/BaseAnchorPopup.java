/*
 * Abstract PopupWindow base for anchored selection popups: the constructor stores the anchor,
 * items, selected index, height and listener, then inflates the subclass layout and calls its
 * onContentReady hook. Setup needs a live Context, so nothing is inflated once the weakly held
 * context has been collected.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.util.DialogHelper;

import java.lang.ref.WeakReference;

public abstract class BaseAnchorPopup extends PopupWindow {
    protected View contentView;
    /**
     * Held weakly so the popup does not keep its context alive; getContext returns null once it is
     * collected.
     */
    protected WeakReference<Context> contextRef;
    protected View anchorView;
    protected String[] items;
    /**
     * -1 means no item is selected.
     */
    protected int selectedIndex = -1;
    protected int fixedHeight;
    protected DialogHelper.SelectionListener listener = null;
    public int contentWidth;
    public int contentHeight;

    /**
     * Every field is assigned before initContent so the subclass hook can read items,
     * selectedIndex and listener.
     */
    public BaseAnchorPopup(Context context, View anchorView, String[] items, int selectedIndex, int height, DialogHelper.SelectionListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.anchorView = anchorView;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.fixedHeight = height;
        this.listener = listener;

        initContent();
    }

    private void initContent() {
        Context context = getContext();
        if (context == null) {
            // Leaves contentView null and the popup with no content.
            return;
        }
        contentView =  LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);

        // measure(0, 0) passes UNSPECIFIED specs, so contentWidth and contentHeight hold the
        // layout's natural size.
        contentView.measure(0, 0);
        contentWidth = contentView.getMeasuredWidth();
        contentHeight = contentView.getMeasuredHeight();
        // On API 22 and below a PopupWindow needs a background for outside touches to dismiss it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setBackgroundDrawable(new BitmapDrawable());
        }

        setOutsideTouchable(true);
        setFocusable(true);
        onContentReady();
    }

    protected abstract int getLayoutId();
    protected abstract void onContentReady();

    // 使用弱引用获取 Context
    protected Context getContext() {
        if (contextRef != null && contextRef.get() != null) {
            return contextRef.get();
        }
        return null;
    }
}
