/*
 * Rebuilds a UserResponse from a safe-parcel object with six field ids. They hold two typed lists
 * (j0_2 for id 1, a1_2 for id 6), a nested UserInfoList, a string, a g1_2 credential and a nested
 * FirebaseUserImpl. Each nested value is read through its own CREATOR, so its layout must match
 * that class's writeToParcel.
 */
package app.user;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class UserResponseCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      UserInfoList userInfoList = null;
      ArrayList otherInfos = null;
      com.google.firebase.auth.g1_2 credential = null;
      FirebaseUserImpl user = null;
      String value = null;
      ArrayList infos = null;
      int end = SafeParcelReader.O(parcel);

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.E(parcel);
         switch(SafeParcelReader.getFieldId(header)) {
         case 1:
            infos = SafeParcelReader.createTypedList(parcel, header, com.google.firebase.auth.j0_2.CREATOR);
            break;
         case 2:
            userInfoList = SafeParcelReader.createParcelable(parcel, header, UserInfoList.CREATOR);
            break;
         case 3:
            value = SafeParcelReader.createString(parcel, header);
            break;
         case 4:
            credential = SafeParcelReader.createParcelable(parcel, header, com.google.firebase.auth.g1_2.CREATOR);
            break;
         case 5:
            // FirebaseUserImpl.CREATOR decodes this field, so the ids 1 to 12 written by
            // FirebaseUserImpl.writeToParcel govern its contents.
            user = SafeParcelReader.createParcelable(parcel, header, FirebaseUserImpl.CREATOR);
            break;
         case 6:
            otherInfos = SafeParcelReader.createTypedList(parcel, header, com.google.firebase.auth.a1_2.CREATOR);
            break;
         default:
            SafeParcelReader.N(parcel, header);
         }
      }

      SafeParcelReader.v(parcel, end);
      // Any id missing from the parcel reaches the constructor as null, and the arguments follow
      // id order 1 to 6.
      return new UserResponse(infos, userInfoList, value, credential, user, otherInfos);
   }

   @Override
   public final Object[] newArray(int size) {
      return new UserResponse[size];
   }
}
