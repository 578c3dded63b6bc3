/*
 * Rebuilds a UserInfoList from a safe-parcel object. Id 1 maps to providerId, id 2 to displayName,
 * and id 3 to a typed list of j0_2 entries read with that type's CREATOR.
 */
package app.user;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class UserInfoListCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      String providerId = null;
      String displayName = null;
      ArrayList providerInfos = null;
      int end = SafeParcelReader.O(parcel);

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.E(parcel);
         switch(SafeParcelReader.getFieldId(header)) {
         case 1:
            providerId = SafeParcelReader.createString(parcel, header);
            break;
         case 2:
            displayName = SafeParcelReader.createString(parcel, header);
            break;
         case 3:
            providerInfos = SafeParcelReader.createTypedList(parcel, header, com.google.firebase.auth.j0_2.CREATOR);
            break;
         // Other ids go to N and set nothing.
         default:
            SafeParcelReader.N(parcel, header);
         }
      }

      SafeParcelReader.v(parcel, end);
      // Absent fields, the list included, stay null, and the constructor accepts them without
      // checks.
      return new UserInfoList(providerId, displayName, providerInfos);
   }

   @Override
   public final Object[] newArray(int size) {
      return new UserInfoList[size];
   }
}
