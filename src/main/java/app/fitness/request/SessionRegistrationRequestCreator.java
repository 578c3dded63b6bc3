/*
 * Rebuilds a SessionRegistrationRequest from a parcel: field 1 is a Session read through
 * Session.CREATOR, field 2 is a binder, and other ids are skipped until the end offset read from
 * the object header.
 */
package app.fitness.request;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import data.Session;

public final class SessionRegistrationRequestCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        IBinder iBinder = null;
        int end = safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        // Null when field 1 is absent; if the id repeats, the last Session read is kept.
        Session session = null;
        // Reads fields by id; unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = safeparcel.SafeParcelReader.readHeader(parcel);
            int fieldId = safeparcel.SafeParcelReader.getFieldId(header);
            // Id 1 reads the Session, id 2 the binder, and every other id is skipped without being
            // decoded.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
                iBinder = safeparcel.SafeParcelReader.readIBinder(parcel, header);
                continue;
            }
            session = safeparcel.SafeParcelReader.createParcelable(parcel, header, Session.CREATOR);
        }
        // Fails if the reader ended anywhere but the end offset, before any request is built.
        safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        return new SessionRegistrationRequest(session, iBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SessionRegistrationRequest[size];
    }
}
