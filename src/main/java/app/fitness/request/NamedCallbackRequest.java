/*
 * Pairs a name and an identifier with an optional callback interface and writes them to a parcel
 * as fields 1, 2 and 3. One constructor takes a raw binder from a parcel reader, the other takes
 * the interface directly. Equality, hashing and toString use only the two strings, never the
 * callback.
 */
package app.fitness.request;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.fitness.zzci;
import com.google.android.gms.internal.fitness.zzcl;

public final class NamedCallbackRequest extends safeparcel.AbstractSafeParcelable {
    public static final Parcelable.Creator<NamedCallbackRequest> CREATOR = new NamedCallbackRequestCreator();
    /**
     * Null when the request was built from a null binder.
     */
    private final zzci callback;
    private final String identifier;
    private final String name;

    NamedCallbackRequest(String name, String identifier, IBinder iBinder) {
        this.name = name;
        this.identifier = identifier;
        // Wraps the binder through zzcl.zzi only when it is non-null.
        this.callback = iBinder == null ? null : zzcl.zzi(iBinder);
    }

    /**
     * Stores the callback as given; a null callback is later written as a null binder.
     */
    public NamedCallbackRequest(String name, String identifier, zzci callback) {
        this.name = name;
        this.identifier = identifier;
        this.callback = callback;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof NamedCallbackRequest)) return false;
        NamedCallbackRequest other = (NamedCallbackRequest)object;
        // Both strings must match, with null equal to null; the callback is left out, so requests
        // differing only by callback are equal.
        if (!com.google.android.gms.common.internal.Objects.equal(this.name, other.name)) return false;
        if (!com.google.android.gms.common.internal.Objects.equal(this.identifier, other.identifier)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return com.google.android.gms.common.internal.Objects.hashCode(this.name, this.identifier);
    }

    @Override
    public final String toString() {
        return com.google.android.gms.common.internal.Objects.toStringHelper(this).add("name", this.name).add("identifier", this.identifier).toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        safeparcel.SafeParcelWriter.writeString(parcel, 1, this.name, false);
        safeparcel.SafeParcelWriter.writeString(parcel, 2, this.identifier, false);
        IInterface iInterface = this.callback;
        // Turns the callback back into a binder for field 3, writing null when no callback is set.
        safeparcel.SafeParcelWriter.writeIBinder(parcel, 3, iInterface == null ? null : iInterface.asBinder(), false);
        safeparcel.SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
