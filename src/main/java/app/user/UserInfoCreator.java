/*
 * Reads an AuthUserInfo back from a safe-parcel object. Each header's field id picks the slot: ids
 * 1 to 6 and 8 are strings, and 7 is a boolean. The collected values go to the constructor once
 * the loop reaches end.
 */
package app.user;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class UserInfoCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      String field5 = null;
      String field3 = null;
      String field6 = null;
      String field8 = null;
      String field4 = null;
      String field2 = null;
      String field1 = null;
      // Any field missing from the parcel keeps its default, null for the strings and false for
      // field7, and construction still proceeds.
      boolean field7 = false;
      int end = SafeParcelReader.O(parcel);

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.E(parcel);
         switch(SafeParcelReader.getFieldId(header)) {
         case 1:
            field1 = SafeParcelReader.createString(parcel, header);
            break;
         case 2:
            field2 = SafeParcelReader.createString(parcel, header);
            break;
         case 3:
            field3 = SafeParcelReader.createString(parcel, header);
            break;
         case 4:
            field4 = SafeParcelReader.createString(parcel, header);
            break;
         case 5:
            field5 = SafeParcelReader.createString(parcel, header);
            break;
         case 6:
            field6 = SafeParcelReader.createString(parcel, header);
            break;
         case 7:
            field7 = SafeParcelReader.readBoolean(parcel, header);
            break;
         case 8:
            field8 = SafeParcelReader.createString(parcel, header);
            break;
         default:
            // Ids outside 1 to 8 go to N instead of any slot, so they leave every field unchanged.
            SafeParcelReader.N(parcel, header);
         }
      }

      SafeParcelReader.v(parcel, end);
      // The constructor takes the parcel fields in the order 1, 2, 5, 4, 3, 6, 7, 8.
      return new AuthUserInfo(field1, field2, field5, field4, field3, field6, field7, field8);
   }

   @Override
   public final Object[] newArray(int size) {
      // Sized for Parcelable array creation; the elements start out null.
      return new AuthUserInfo[size];
   }
}
