/*
 * Rebuilds a DisableFitRequest from a parcel by walking the fields up to the end offset given in
 * the object header and keeping only the binder in field 1.
 */
package app.fitness.request;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class BinderRequestCreator
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        // Stays null if field 1 is absent; if field 1 repeats, the last binder read wins.
        IBinder iBinder = null;
        // Reads fields by id; unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = safeparcel.SafeParcelReader.readHeader(parcel);
            if (safeparcel.SafeParcelReader.getFieldId(header) != 1) {
                safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                continue;
            }
            iBinder = safeparcel.SafeParcelReader.readIBinder(parcel, header);
        }
        // Fails if the loop stopped anywhere other than the end offset from the header.
        safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        return new DisableFitRequest(iBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DisableFitRequest[size];
    }
}
