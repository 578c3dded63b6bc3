/*
 * Carries a PendingIntent and an optional listener interface and writes them to a parcel as fields
 * 1 and 2. Equality and hashing use only the PendingIntent, so two requests with the same intent
 * but different listeners are equal and hash alike.
 */
package app.fitness.request;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.fitness.zzcm;
import com.google.android.gms.internal.fitness.zzcn;

public final class DataUpdateListenerUnregistrationRequest extends safeparcel.AbstractSafeParcelable {
    public static final Parcelable.Creator<DataUpdateListenerUnregistrationRequest> CREATOR = new PendingIntentRequestCreator2();
    private final zzcn listener;
    private final PendingIntent pendingIntent;

    public DataUpdateListenerUnregistrationRequest(PendingIntent pendingIntent, IBinder binder) {
        this.pendingIntent = pendingIntent;
        // A null binder gives a null listener; otherwise zzcm.zzj wraps the binder as the listener
        // interface.
        this.listener = binder == null ? null : zzcm.zzj(binder);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof DataUpdateListenerUnregistrationRequest)) return false;
        DataUpdateListenerUnregistrationRequest other = (DataUpdateListenerUnregistrationRequest)object;
        // The listener is not compared, matching hashCode, which also uses only the PendingIntent.
        if (!com.google.android.gms.common.internal.Objects.equal(this.pendingIntent, other.pendingIntent)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return com.google.android.gms.common.internal.Objects.hashCode(this.pendingIntent);
    }

    @Override
    public final String toString() {
        // Returns a fixed text with no field values in it.
        return "DataUpdateListenerUnregistrationRequest";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        safeparcel.SafeParcelWriter.writeParcelable(parcel, 1, this.pendingIntent, flags, false);
        IInterface iInterface = this.listener;
        // A null listener is written as a null binder instead of being dereferenced.
        safeparcel.SafeParcelWriter.writeIBinder(parcel, 2, iInterface == null ? null : iInterface.asBinder(), false);
        // Back-fills the object's size into the header written at start.
        safeparcel.SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
