/*
 * Rebuilds a NamedRequest from a parcel by reading the name from field 1 and the binder from field
 * 3, skipping every other id, including 2, until the end offset from the header.
 */
package app.fitness.request;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class NamedRequestCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String name = null;
        int end = safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        // Stays null when field 3 is missing and is then passed on to the NamedRequest constructor
        // as is.
        IBinder iBinder = null;
        // Reads fields by id; unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = safeparcel.SafeParcelReader.readHeader(parcel);
            int fieldId = safeparcel.SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                // An id of 2 is not handled here, so it is skipped like any unknown id.
                if (fieldId != 3) {
                    safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
                iBinder = safeparcel.SafeParcelReader.readIBinder(parcel, header);
                continue;
            }
            name = safeparcel.SafeParcelReader.createString(parcel, header);
        }
        safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        // Fails earlier, in ensureAtEnd, if the reader did not stop at the end offset.
        return new NamedRequest(name, iBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NamedRequest[size];
    }
}
