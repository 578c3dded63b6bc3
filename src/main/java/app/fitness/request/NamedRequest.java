/*
 * Pairs a name with a handler interface and writes them to a parcel as fields 1 and 3, with no
 * field 2. The binder constructor is the one a parcel reader uses; equality, hashing and toString
 * look only at the name.
 */
package app.fitness.request;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.fitness.zzbi;
import com.google.android.gms.internal.fitness.zzbl;

@Deprecated
public final class NamedRequest
        extends safeparcel.AbstractSafeParcelable {
    public static final Parcelable.Creator<NamedRequest> CREATOR = new NamedRequestCreator();
    private final zzbi handler;
    private final String name;

    NamedRequest(String name, IBinder iBinder) {
        this.name = name;
        // Unlike the other request classes here, this passes the binder to zzbl.zze with no null
        // test of its own.
        this.handler = zzbl.zze(iBinder);
    }

    public NamedRequest(String name, zzbi handler) {
        this.name = name;
        this.handler = handler;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof NamedRequest)) return false;
        NamedRequest other = (NamedRequest)object;
        // Only the name is compared, so requests with the same name but different handlers are
        // equal.
        if (!com.google.android.gms.common.internal.Objects.equal(this.name, other.name)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return com.google.android.gms.common.internal.Objects.hashCode(this.name);
    }

    @Override
    public final String toString() {
        return com.google.android.gms.common.internal.Objects.toStringHelper(this).add("name", this.name).toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        safeparcel.SafeParcelWriter.writeString(parcel, 1, this.name, false);
        // Writes the handler at field 3, the id that NamedRequestCreator reads the binder from.
        safeparcel.SafeParcelWriter.writeIBinder(parcel, 3, this.handler.asBinder(), false);
        safeparcel.SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
