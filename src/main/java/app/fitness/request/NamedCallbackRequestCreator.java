/*
 * Rebuilds a NamedCallbackRequest from a parcel: field 1 is the name, field 2 the identifier,
 * field 3 the callback binder, and any other id is skipped until the end offset from the object
 * header.
 */
package app.fitness.request;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class NamedCallbackRequestCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String name = null;
        int end = safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields stay null; a repeated id keeps the value read last.
        String identifier = null;
        IBinder iBinder = null;
        // Reads fields by id; unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = safeparcel.SafeParcelReader.readHeader(parcel);
            int fieldId = safeparcel.SafeParcelReader.getFieldId(header);
            // The nested tests choose by id: id 2 fails the first test, passes the second, and
            // reads the identifier string.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                        continue;
                    }
                    iBinder = safeparcel.SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                identifier = safeparcel.SafeParcelReader.createString(parcel, header);
                continue;
            }
            name = safeparcel.SafeParcelReader.createString(parcel, header);
        }
        safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        // Goes through the binder constructor, which turns a non-null binder into the callback
        // interface.
        return new NamedCallbackRequest(name, identifier, iBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NamedCallbackRequest[size];
    }
}
