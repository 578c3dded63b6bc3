/*
 * Holds an in-memory catalog of named option groups and builds the UI to toggle them. Each group
 * is a sorted map from option name to a checked or unchecked marker string. The static initializer
 * fills every group from groupOptions, setting each option to the marker that the check boxes
 * store when checked. createGroupButtons shows one button per group, and tapping a button opens a
 * dialog whose check boxes, built by createOptionViews, write straight into that group's map.
 * buildSummary caches a JSON array of a group's enabled options in the same map under summaryKey,
 * and every toggle clears that cache so the next getSummary rebuilds it.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;

import app.lifecycle.TextDecoder;
import com.afollestad.materialdialogs.MaterialDialog;

public class OptionCatalog {
    public static final String optionKey1 = TextDecoder
            .decode("lrrh6fGojLDh5eqh", "testflag");
    public static final String optionKey2 = TextDecoder
            .decode("moD05fW6jLnR5faK", "testflag");
    public static final String optionKey3 = TextDecoder
            .decode("lYPx6MSjjLnR5faK", "testflag");
    public static final String optionKey4 = TextDecoder
            .decode("mqbi6dO1jIXG5daP", "testflag");
    public static final String optionKey5 = TextDecoder
            .decode("lpDb5fiogKHb5eKog7GP", "testflag");
    public static final String optionKey6 = TextDecoder
            .decode("lpDb5fiogKHbTxdlCEFk", "testflag");
    public static final String optionKey7 = TextDecoder
            .decode("lpDb5fiogKHb6cGWg4jY5uiS1LGP", "testflag");
    public static final String optionKey8 = TextDecoder
            .decode("lYjk5cKxgKHb5d2Vj4PHYgZuX2Vy", "testflag");
    /**
     * The TreeMap keeps group keys in sorted string order, which is the order createGroupButtons
     * lists them in. The maps are static and mutable, so edits last for the life of the process.
     */
    private static Map<String, Map<String, String>> groups = new TreeMap<>();
    // Entry in each group map that caches the group's JSON summary
    private static String summaryKey = TextDecoder.decode("MGEXaBdk", "testflag");

    /**
     * Paired by index with groupOptions: row i of groupOptions becomes the options of
     * groupKeys[i]. optionKey8 comes before optionKey7 here, so row 6 belongs to optionKey8 and
     * row 7 to optionKey7. Reordering either array without the other moves options into a
     * different group.
     */
    private static final String[] groupKeys = new String[]{
            optionKey1, optionKey2, optionKey3, optionKey4,
            optionKey5, optionKey6, optionKey8, optionKey7
    };

    /**
     * Several rows repeat the same option strings. Each group still gets its own map, so toggling
     * an option in one group does not change the same name in another group.
     */
    private static final String[][] groupOptions = new String[][]{
            {
                    TextDecoder.decode("Ei0aLWg=", "testflag"),
                    TextDecoder.decode("Ei0aLW0=", "testflag"),
                    TextDecoder.decode("Ei0aLXI=", "testflag"),
                    TextDecoder.decode("Ei0WLWg=", "testflag"),
                    TextDecoder.decode("Ei0WLW0=", "testflag"),
                    TextDecoder.decode("Ei0WLXI=", "testflag"),
                    TextDecoder.decode("BWdZYg==", "testflag"),
                    TextDecoder.decode("BWdZbg==", "testflag"),
                    TextDecoder.decode("BWdZbhAt", "testflag"),
                    TextDecoder.decode("BWdZYi0=", "testflag"),
                    TextDecoder.decode("Em1FLQ==", "testflag"),
                    TextDecoder.decode("BWst", "testflag"),
                    TextDecoder.decode("cw==", "testflag")
            },
            {
                    TextDecoder.decode("Ei0aLWg=", "testflag"),
                    TextDecoder.decode("Ei0aLW0=", "testflag"),
                    TextDecoder.decode("Ei0aLXI=", "testflag"),
                    TextDecoder.decode("Em1FLQ==", "testflag"),
                    TextDecoder.decode("BWst", "testflag"),
                    TextDecoder.decode("BWdZbg==", "testflag"),
                    TextDecoder.decode("BWdZbi0=", "testflag"),
                    TextDecoder.decode("cw==", "testflag")
            },
            {
                    TextDecoder.decode("Ei0aLWg=", "testflag"),
                    TextDecoder.decode("Ei0aLW0=", "testflag"),
                    TextDecoder.decode("Ei0aLXI=", "testflag"),
                    TextDecoder.decode("Em1FLQ==", "testflag"),
                    TextDecoder.decode("BWst", "testflag"),
                    TextDecoder.decode("cw==", "testflag")
            },
            {
                    TextDecoder.decode("Ei0dLWg=", "testflag"),
                    TextDecoder.decode("Ei0dLXI=", "testflag"),
                    TextDecoder.decode("Ei0dLW0=", "testflag"),
                    TextDecoder.decode("Em1FLQ==", "testflag"),
                    TextDecoder.decode("BWst", "testflag")
            },
            {
                    TextDecoder.decode("Ei0dLWg=", "testflag"),
                    TextDecoder.decode("Ei0dLW0=", "testflag"),
                    TextDecoder.decode("Ei0dLXI=", "testflag"),
                    TextDecoder.decode("Ei0HLWg=", "testflag"),
                    TextDecoder.decode("Ei0HLW0=", "testflag"),
                    TextDecoder.decode("Ei0HLXI=", "testflag"),
                    TextDecoder.decode("Em1FLQ==", "testflag"),
                    TextDecoder.decode("EmQZbxAt", "testflag"),
                    TextDecoder.decode("BWst", "testflag")
            },
            {
                    TextDecoder.decode("Ei0HLWg=", "testflag"),
                    TextDecoder.decode("Ei0HLW0=", "testflag"),
                    TextDecoder.decode("Ei0HLXI=", "testflag"),
                    TextDecoder.decode("Em1FLQ==", "testflag"),
                    TextDecoder.decode("EmQZbxAt", "testflag")
            },
            {
                    TextDecoder.decode("Ei0aLWg=", "testflag"),
                    TextDecoder.decode("Ei0aLW0=", "testflag"),
                    TextDecoder.decode("Ei0aLXI=", "testflag"),
                    TextDecoder.decode("Ei0WLWg=", "testflag"),
                    TextDecoder.decode("Ei0WLW0=", "testflag"),
                    TextDecoder.decode("Ei0WLXI=", "testflag"),
                    TextDecoder.decode("BWdZYg==", "testflag"),
                    TextDecoder.decode("BWdZbg==", "testflag"),
                    TextDecoder.decode("BWdZbhAt", "testflag"),
                    TextDecoder.decode("BWdZYi0=", "testflag"),
                    TextDecoder.decode("Em1FLQ==", "testflag"),
                    TextDecoder.decode("BWst", "testflag"),
                    TextDecoder.decode("cw==", "testflag")
            },
            {
                    TextDecoder.decode("Ei0dLWg=", "testflag"),
                    TextDecoder.decode("Ei0dLW0=", "testflag"),
                    TextDecoder.decode("Ei0dLXI=", "testflag")
            }
    };

    static {

        // Both arrays have eight entries. An option name repeated within one row would collapse
        // into a single map entry.
        for (int i = 0; i < groupKeys.length; i++) {
            Map<String, String> map = new TreeMap<>();
            for (int j = 0; j < groupOptions[i].length; j++) {
                map.put(groupOptions[i][j], TextDecoder.decode("MQ==", "testflag"));
            }
            groups.put(groupKeys[i], map);
        }
    }

    /**
     * Returns null for an unknown key. Otherwise it returns the cached summary or builds a fresh
     * one.
     */
    public static String getSummary(String key) {
        String summary = null;
        Map<String, String> group = groups.get(key);
        if (group != null) {
            summary = buildSummary(group);
        }
        return summary;
    }

    /**
     * key must name an existing group, because the map goes to sortedOptionKeys without a null
     * check. Each box shows the option name and carries it as its tag for the listener. A box
     * starts checked unless its stored value equals the unchecked marker, so any other value
     * counts as checked.
     */
    public static View createOptionViews(Context context, String key) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        Map<String, String> options = groups.get(key);
        ArrayList<String> optionKeys = sortedOptionKeys(options);
        for (String optionKey : optionKeys) {
            // The cached summary lives in the same map and must not become a check box.
            if (summaryKey.equals(optionKey)) {
                continue;
            }
            CheckBox checkBox = new CheckBox(context);
            String value = options.get(optionKey);
            boolean isChecked = !TextDecoder.decode("MA==", "testflag").equals(value);
            checkBox.setTag(optionKey);
            checkBox.setText(optionKey);
            checkBox.setChecked(isChecked);
            checkBox.
                    setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            Object tag = buttonView.getTag();
                            if (tag instanceof String) {
                                // Drop the cached summary so it is rebuilt
                                options.put(summaryKey, null);
                                // options is the live group map, so this change is seen by every
                                // later getSummary call.
                                options.put((String) tag, isChecked ? TextDecoder
                                                .decode("MQ==", "testflag")
                                        : TextDecoder.decode("MA==", "testflag"));
                            }
                        }
                    });
            container.addView(checkBox);
        }
        return container;
    }

    /**
     * Iterates the group keys in sorted order. Each button's tag is its group key, which the click
     * handler reads back to choose which options to show.
     */
    public static View createGroupButtons(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        Set<String> strings = groups.keySet();
        for (String str : strings) {
            Button button = new Button(context);
            button.setTag(str);
            button.setText(str);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof String) {
                        Context context = v.getContext();
                        MaterialDialog.Builder dialog = DialogHelper
                                .createBaseDialog(context);
                        // A new check box view is built on every open, so it reflects the map's
                        // current state. The true argument asks MaterialDialog to wrap the view in
                        // a scroll view.
                        dialog.customView(
                                OptionCatalog.createOptionViews(context, (String) tag), true);
                        dialog.show();
                    }
                }
            });
            container.addView(button);
        }
        return container;
    }

    /**
     * Sorts the names in natural String order, then moves one decoded option name, if present, to
     * the end. That option is therefore listed last in both the dialog and the summary. A cached
     * summary key stays in the list, and callers skip it.
     */
    private static ArrayList<String> sortedOptionKeys(Map<String, String> options) {
        ArrayList<String> keys = new ArrayList<>(options.keySet());
        Collections.sort(keys);
        if (keys.remove(TextDecoder.decode("cw==", "testflag"))) {
            keys.add(TextDecoder.decode("cw==", "testflag"));
        }
        return keys;
    }

    /**
     * A non-empty cached summary is returned as is. Otherwise every option whose value is not the
     * unchecked marker is added, in sortedOptionKeys order. For example, options A, B and C with B
     * unchecked give a JSON array of A and C. A group with every option unchecked yields "[]",
     * which is non-empty and so is cached too. A null map returns null.
     */
    public static String buildSummary(Map<String, String> options) {
        String summary = null;
        if (options != null) {
            summary = options.get(summaryKey);
            if (TextUtils.isEmpty(summary)) {
                ArrayList<String> optionKeys = sortedOptionKeys(options);
                JSONArray array = new JSONArray();
                for (String key : optionKeys) {
                    if (summaryKey.equals(key)) {
                        continue;
                    }
                    String value = options.get(key);
                    if (!TextDecoder.decode("MA==", "testflag").equals(value)) {
                        array.put(key);
                    }
                }
                summary = array.toString();
                // Writing into the caller's map caches the result. A toggle in createOptionViews
                // resets the entry to null, and TextUtils.isEmpty treats null as empty, so the
                // summary is rebuilt.
                options.put(summaryKey, summary);
            }
        }
        return summary;
    }
}
