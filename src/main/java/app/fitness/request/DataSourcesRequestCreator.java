/*
 * Rebuilds a DataSourcesRequest from a parcel: field 1 is a string, field 2 a typed list of
 * DataSourceRequest, field 3 a binder, and other ids are skipped until the end offset from the
 * header.
 */
package app.fitness.request;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import data.DataSourceRequest;

import java.util.ArrayList;

public final class DataSourcesRequestCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Missing fields leave these null, so the request can be built with a null name, list or
        // binder.
        String name = null;
        int end = safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        ArrayList arrayList = null;
        IBinder iBinder = null;
        // Reads fields by id; unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = safeparcel.SafeParcelReader.readHeader(parcel);
            int fieldId = safeparcel.SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                        continue;
                    }
                    iBinder = safeparcel.SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                // Reads the list elements one by one through DataSourceRequest.CREATOR.
                arrayList = safeparcel.SafeParcelReader.createTypedList(parcel, header, DataSourceRequest.CREATOR);
                continue;
            }
            name = safeparcel.SafeParcelReader.createString(parcel, header);
        }
        // Fails unless the loop stopped at the end offset read from the header.
        safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        return new DataSourcesRequest(name, arrayList, iBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DataSourcesRequest[size];
    }
}
