/*
 * Carries a PendingIntent and an optional listener interface, written to a parcel as fields 1 and
 * 2 and read back by PendingIntentRequestCreator. Equality, hashing and toString use only the
 * PendingIntent.
 */
package app.fitness.request;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.fitness.zzcm;
import com.google.android.gms.internal.fitness.zzcn;

public final class PendingIntentRequest extends safeparcel.AbstractSafeParcelable {
    public static final Parcelable.Creator<PendingIntentRequest> CREATOR = new PendingIntentRequestCreator();
    private final zzcn listener;
    private final PendingIntent pendingIntent;

    /**
     * The parcel path: a null binder leaves the listener null, and any other binder is wrapped by
     * zzcm.zzj.
     */
    PendingIntentRequest(PendingIntent pendingIntent, IBinder binder) {
        this.pendingIntent = pendingIntent;
        this.listener = binder == null ? null : zzcm.zzj(binder);
    }

    /**
     * For callers that already hold the listener interface.
     */
    public PendingIntentRequest(PendingIntent pendingIntent, zzcn listener) {
        this.pendingIntent = pendingIntent;
        this.listener = listener;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof PendingIntentRequest)) return false;
        PendingIntentRequest other = (PendingIntentRequest)object;
        // The listener is not compared, so two requests for the same intent are equal whatever
        // their listeners.
        if (!com.google.android.gms.common.internal.Objects.equal(this.pendingIntent, other.pendingIntent)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return com.google.android.gms.common.internal.Objects.hashCode(this.pendingIntent);
    }

    @Override
    public final String toString() {
        return com.google.android.gms.common.internal.Objects.toStringHelper(this).add("pendingIntent", this.pendingIntent).toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        safeparcel.SafeParcelWriter.writeParcelable(parcel, 1, this.pendingIntent, flags, false);
        IInterface iInterface = this.listener;
        // Converts the listener back to its binder, or writes null when there is none, so the
        // creator's null-binder path gives a null listener again.
        safeparcel.SafeParcelWriter.writeIBinder(parcel, 2, iInterface == null ? null : iInterface.asBinder(), false);
        safeparcel.SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
