/*
 * Rebuilds a DataInsertRequest from a parcel. Fields 1 and 2 are longs, field 3 is a DataSet read
 * through DataSet.CREATOR, and field 4 is a binder. Any other id is skipped, and the reader must
 * stop exactly at the end offset taken from the object header.
 */
package app.fitness.request;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fitness.data.DataSet;

public final class DataInsertRequestCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        IBinder iBinder = null;
        int end = safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        DataSet dataSet = null;
        // Longs missing from the parcel stay 0 and objects stay null; when an id repeats, the last
        // value read wins.
        long firstLong = 0L;
        long secondLong = 0L;
        // Reads fields by id; unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = safeparcel.SafeParcelReader.readHeader(parcel);
            int fieldId = safeparcel.SafeParcelReader.getFieldId(header);
            // The nested tests work as a switch on the id: id 3 fails the first two tests, passes
            // the third, and reads the DataSet.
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
                    dataSet = safeparcel.SafeParcelReader.createParcelable(parcel, header, DataSet.CREATOR);
                    continue;
                }
                secondLong = safeparcel.SafeParcelReader.readLong(parcel, header);
                continue;
            }
            firstLong = safeparcel.SafeParcelReader.readLong(parcel, header);
        }
        safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments go in field order 1, 2, 3, 4, which is the reverse of the order the loop
        // tests the ids in.
        return new DataInsertRequest(firstLong, secondLong, dataSet, iBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DataInsertRequest[size];
    }
}
