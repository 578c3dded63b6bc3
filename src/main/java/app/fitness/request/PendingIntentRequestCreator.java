/*
 * Rebuilds a PendingIntentRequest from a parcel: field 1 is a PendingIntent read through
 * PendingIntent.CREATOR, field 2 is a binder, and all other ids are skipped until the end offset
 * from the object header.
 */
package app.fitness.request;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingIntentRequestCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        IBinder iBinder = null;
        int end = safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        // Both values stay null when their fields are absent; a repeated id keeps the last value.
        PendingIntent pendingIntent = null;
        // Reads fields by id; unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = safeparcel.SafeParcelReader.readHeader(parcel);
            int fieldId = safeparcel.SafeParcelReader.getFieldId(header);
            // Id 1 reads the intent, id 2 the binder, any other id is skipped.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
                iBinder = safeparcel.SafeParcelReader.readIBinder(parcel, header);
                continue;
            }
            pendingIntent = safeparcel.SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
        }
        safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        // Hands the raw binder to the constructor that wraps it only when it is non-null.
        return new PendingIntentRequest(pendingIntent, iBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PendingIntentRequest[size];
    }
}
