/*
 * Base for fragments that send events to their host through one reused Event, keep settings in a
 * lazily made argument Bundle, and are shown or hidden by a class-name tag. Events go from
 * sendEvent into pendingEvent and on to dispatchPendingEvent. The listener is set in onAttach and
 * cleared in onDetach. An immediate event sent with no listener stays pending until onViewCreated
 * delivers or drops it.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

import config.ConfigManager;
import app.logging.Logger;

public abstract class BaseFragment extends Fragment {
    protected OnFragmentInteractionListener listener;
    protected boolean started = true;
    protected WeakReference<android.content.Context> contextRef;
    /**
     * A new Event has type 0, not the 256 marker, so it counts as pending until first cleared. The
     * listener gets this same object, which is reset right after the call, so it must copy type
     * and data to keep them.
     */
    protected Event pendingEvent = new Event();

    /**
     * Returns the managed instance. An already added instance of the same class is shown and
     * returned in place of the argument; otherwise whatever else sits under the tag is hidden and
     * the argument is added. Callers must use the result, and ft is not committed here.
     */
    public static <T extends BaseFragment> T attachFragment(T fragment, FragmentManager fm, FragmentTransaction ft, int contentRes) {
        String tag = fragment.getFragmentClassName();
        Fragment existingFragment = fm.findFragmentByTag(tag);

        if (fragment.getClass().isInstance(existingFragment)) {
            fragment = (T) (existingFragment != fragment ? existingFragment : fragment);
            ft.show(fragment);
        } else {
            if (existingFragment != null) {
                ft.hide(existingFragment);
            }
            ft.add(contentRes, fragment, tag);
        }

        return fragment;
    }

    /**
     * A new instance is built only when none of that class is found, and it is not added to fm;
     * build failures are printed and return null.
     */
    public static <T extends BaseFragment> T getOrCreate(FragmentManager fm, Class<T> fragmentClass) {
        Fragment fragment = fm.findFragmentByTag(fragmentClass.getName());
        BaseFragment result;
        if (fragmentClass.isInstance(fragment)) {
            result = (BaseFragment) fragment;
        } else {
            try {
                result = fragmentClass.newInstance();
            }
            catch (Throwable t) {
                t.printStackTrace();
                result = null;
            }
        }

        return (T) result;
    }

    /**
     * Only hides and removes nothing, so a later attachFragment shows the same instance again;
     * with no match, ft is untouched and the argument is returned.
     */
    public static <T extends BaseFragment> T detachFragment(T f, FragmentManager fm, FragmentTransaction ft, int contentRes) {
        String tag = f.getFragmentClassName();
        Fragment fragment = fm.findFragmentByTag(tag);

        if (f.getClass().isInstance(fragment)) {
            f = (T) (fragment != f ? fragment : f);
            ft.hide(f);
        }

        return f;
    }

    // Event type 256 marks that no event is pending.
    private boolean dispatchPendingEvent(boolean immediately) {
        // Without a listener, immediately true keeps the event for onViewCreated, while false
        // discards it.
        if (listener != null && pendingEvent.type != 256) {
            listener.onFragmentEvent(pendingEvent);
            pendingEvent.type = 256;
            pendingEvent.data = null;
            return true;
        }
        if (!immediately) {
            pendingEvent.type = 256;
            pendingEvent.data = null;
        }
        return false;
    }

    public String getFragmentClassName() {
        return getClass().getName();
    }

    public int getTitleResId() { return 0; }

    public String getSubtitle() {
        return "";
    }

    public void putArgFloat(String key, float value) {
        // The trace text is key,value, for example HAS_OPT_MENU,1 for putArgInt("HAS_OPT_MENU",
        // 1).
        ensureArgs(key + "," + value).putFloat(key, value);
    }

    public void putArgInt(String key, int value) {
        ensureArgs(key + "," + value).putInt(key, value);
    }

    public void putArgString(String key, String value) {
        ensureArgs(key + "," + value).putString(key, value);
    }

    public void putArgBoolean(String key, boolean value) {
        ensureArgs(key + "," + value).putBoolean(key, value);
    }

    public float getArgFloat(String key, float defValue) {
        Bundle args = getArguments();
        return args == null ? defValue : args.getFloat(key, defValue);
    }

    public int getArgInt(String key, int defValue) {
        Bundle args = getArguments();
        return args == null ? defValue : args.getInt(key, defValue);
    }

    public String getArgString(String key, String defValue) {
        Bundle args = getArguments();
        return args == null ? defValue : args.getString(key, defValue);
    }

    public boolean getArgBoolean(String key, boolean defValue) {
        Bundle args = getArguments();
        return args == null ? defValue : args.getBoolean(key, defValue);
    }

    /**
     * A new bundle is returned even if setArguments throws. Logging needs a non-empty traceStr and a live
     * context.
     */
    protected Bundle ensureArgs(String traceStr) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle(2);

            try {
                // When this throws, the returned bundle is not kept by the fragment, so values put
                // into it are lost.
                setArguments(args);
            }
            catch (Exception e) {
                if (!TextUtils.isEmpty(traceStr) && contextRef != null) {
                    Context context = contextRef.get();
                    if (context != null) {
                        ConfigManager.getInstance().reportError(context, "ensureArgBundle " + traceStr, e, false);
                        ConfigManager.getInstance().notify(context, 100, "ensureArgBundle", traceStr, "");
                    }
                }
            }
        }
        return args;
    }

    public String getHelpText() {
        return "";
    }

    public boolean isOptionsMenuEnabled() {
        // Reads the 1/0 flag that setHasOptionsMenu stores.
        return getArgInt("HAS_OPT_MENU", 0) != 0;
    }

    /**
     * A non-immediate event with no listener is not stored, and the dispatch then also clears
     * whatever was pending, such as an earlier title.
     */
    protected void sendEvent(int type, Object data, boolean immediately) {
        if (listener != null || immediately) {
            pendingEvent.type = type;
            pendingEvent.data = data;
        }
        dispatchPendingEvent(immediately);
    }

    protected void sendEvent259(int data) {
        sendEvent(259, data, false);
    }

    protected void sendEventWithData(int type, Object data) {
        sendEvent(type, data, false);
    }

    protected void sendEvent261(int data) {
        sendEvent(261, data, false);
    }

    protected void sendEvent262(int data) {
        sendEvent(262, data, false);
    }

    protected void sendHomeEvent() {
        sendEvent(258, null, false);
    }

    /**
     * Titles are immediate, so a title set before onAttach waits for onViewCreated. Here data is a
     * CharSequence, while in setTitleResId it is a boxed Integer.
     */
    public void setTitle(CharSequence title) {
        sendEvent(257, title, true);
    }

    public void setTitleResId(int resId) {
        sendEvent(257, resId, true);
    }

    public boolean allowsBack() {
        return false;
    }

    /** The host's back press goes here first; true when the page consumed it (see allowsBack). */
    public boolean handleBackPressed() {
        return allowsBack();
    }

    /** True when the page takes the options item itself, so the host leaves it alone. */
    public boolean interceptOptionsItem() {
        return false;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        ConfigManager.getInstance().initStorage(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            // listener stays null, so non-immediate events are dropped and immediate ones wait
            // until a non-immediate dispatch clears them.
            Logger.log(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenus) {
        super.setHasOptionsMenu(hasMenus);
        // Storing the flag in the arguments lets isOptionsMenuEnabled read it back.
        putArgInt("HAS_OPT_MENU", hasMenus ? 1 : 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is reported as consumed even when no listener receives its event.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        sendHomeEvent();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty trace text keeps a failure here unreported. The dispatch then delivers a title
        // set before attach, or drops the pending event when there is still no listener.
        ensureArgs("");
        dispatchPendingEvent(false);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentEvent(Event paramEvent);
    }

    public static class Event {
        public int type;
        public Object data;
    }

}
