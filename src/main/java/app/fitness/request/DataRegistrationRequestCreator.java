/*
 * Rebuilds a DataRegistrationRequest from a parcel. Field 1 is a DataSource, field 2 a DataType,
 * field 3 a PendingIntent, each read through its own CREATOR, and field 4 is a binder. Other ids
 * are skipped, and the read must end exactly at the offset from the object header.
 */
package app.fitness.request;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fitness.data.DataType;

import data.DataSource;

public final class DataRegistrationRequestCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        IBinder iBinder = null;
        int end = safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        PendingIntent pendingIntent = null;
        DataType dataType = null;
        // Each value stays null when its field is absent; if an id appears twice, the later value
        // replaces the earlier one.
        DataSource dataSource = null;
        // Reads fields by id; unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = safeparcel.SafeParcelReader.readHeader(parcel);
            int fieldId = safeparcel.SafeParcelReader.getFieldId(header);
            // The nested inequality tests pick the reader for each id; id 2, for example, fails
            // the first test, passes the second, and reads a DataType.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                            continue;
                        }
                        iBinder = safeparcel.SafeParcelReader.readIBinder(parcel, header);
                        continue;
                    }
                    pendingIntent = safeparcel.SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    continue;
                }
                dataType = safeparcel.SafeParcelReader.createParcelable(parcel, header, DataType.CREATOR);
                continue;
            }
            dataSource = safeparcel.SafeParcelReader.createParcelable(parcel, header, DataSource.CREATOR);
        }
        safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow field order 1 to 4, so the DataSource read from field 1 comes
        // first.
        return new DataRegistrationRequest(dataSource, dataType, pendingIntent, iBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DataRegistrationRequest[size];
    }
}
