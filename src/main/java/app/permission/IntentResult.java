/*
 * A mutable, parcelable record of one permission page. attach and attachWithKey keep the guide
 * intent and flatten its "tag" string list, plus an optional extra key, into a comma-joined
 * guideContent. hasGuide only reports whether a guide intent was attached. The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them.
 */
package app.permission;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * One permission page for this device: the settings intent the maker's helper chose, which entry
 * of the config it came from, and the guide that explains it. AppGuideActivity receives it as a
 * parcel.
 */
public class IntentResult implements Parcelable {
    /** 0 overlay, 1 battery (protect), 2 autostart, 3 usage. */
    public final int permissionType;
    public Intent intent;
    /** The config entry that was chosen; -1 the standard exemption request, -2 none (guide URL only). */
    public int code;
    public String guideUrl;
    /** Guide keys of the attached intent ("tag" list of the config entry, plus a named key). */
    public String guideContent;
    public String language;
    private Intent guideIntent;

    public IntentResult(int permissionType) {
        this.permissionType = permissionType;
    }

    public boolean hasGuide() {
        return guideIntent != null;
    }

    /** Keeps the intent whose guide is shown, and its tags as the guide content. */
    public void attach(Intent guide) {
        attachWithKey(guide, null);
    }

    public void attachWithKey(Intent guide, String key) {
        guideIntent = guide;
        ArrayList<String> tags = guide.getStringArrayListExtra("tag");
        // The tags are copied before the key is appended, so the guide intent's own extra list is
        // never changed.
        ArrayList<String> keys = tags != null ? new ArrayList<>(tags) : new ArrayList<>();
        if (!TextUtils.isEmpty(key)) {
            keys.add(key);
        }
        // Example: tags [a, b] with key "c" give "a,b,c". No tag extra and an empty key give "".
        guideContent = TextUtils.join(",", keys);
    }

    /**
     * Type 2 (autostart) counts as primary and type 1 (battery) as secondary. Overlay and usage
     * are neither.
     */
    public boolean isPrimaryPermission() {
        return permissionType == 2;
    }

    public boolean isSecondaryPermission() {
        return permissionType == 1;
    }

    /**
     * This must mirror writeToParcel field for field. Adding or reordering a field on one side
     * only misreads every value after it.
     */
    protected IntentResult(Parcel in) {
        permissionType = in.readInt();
        intent = in.readParcelable(Intent.class.getClassLoader());
        code = in.readInt();
        guideUrl = in.readString();
        guideContent = in.readString();
        language = in.readString();
        guideIntent = in.readParcelable(Intent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(permissionType);
        dest.writeParcelable(intent, flags);
        dest.writeInt(code);
        dest.writeString(guideUrl);
        dest.writeString(guideContent);
        dest.writeString(language);
        dest.writeParcelable(guideIntent, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this creator so the receiving side can rebuild the object from the
     * parcel.
     */
    public static final Creator<IntentResult> CREATOR = new Creator<IntentResult>() {
        @Override
        public IntentResult createFromParcel(Parcel in) {
            return new IntentResult(in);
        }

        @Override
        public IntentResult[] newArray(int size) {
            return new IntentResult[size];
        }
    };
}
