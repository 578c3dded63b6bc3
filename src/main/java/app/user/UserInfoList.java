/*
 * Parcelable list of j0_2 provider entries with a providerId and a displayName, written under ids
 * 1 to 3. createWithProviders builds one from a mixed b0_2 list. UserInfoListCreator reads ids 1
 * to 3 back through the package constructor, which stores its arguments unchecked.
 */
package app.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.b0_2;

import safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class UserInfoList extends com.google.firebase.auth.d0_2 {
   public static final Parcelable.Creator<UserInfoList> CREATOR = new UserInfoListCreator();
   private List providerInfos;
   private String providerId;
   private String displayName;

   /**
    * Used only by createWithProviders, which fills the fields afterwards; providerId stays null
    * there.
    */
   private UserInfoList() {
   }

   UserInfoList(String providerId, String displayName, List providerInfos) {
      this.providerId = providerId;
      this.displayName = displayName;
      this.providerInfos = providerInfos;
   }

   /**
    * Preconditions throws if providers is null or displayName is empty. Example: [j0_2 A, a1_2 B,
    * j0_2 C] keeps [A, C] in order.
    */
   public static UserInfoList createWithProviders(List providers, String displayName) {
      Preconditions.checkNotNull(providers);
      Preconditions.checkNotEmpty(displayName);
      UserInfoList result = new UserInfoList();
      result.providerInfos = new ArrayList();
      Iterator iterator = providers.iterator();

      // Only the j0_2 entries are kept.
      while(iterator.hasNext()) {
         b0_2 info = (b0_2)iterator.next();
         if (info instanceof com.google.firebase.auth.j0_2) {
            result.providerInfos.add((com.google.firebase.auth.j0_2)info);
         }
      }

      result.displayName = displayName;
      return result;
   }

   public final String getProviderId() {
      return providerId;
   }

   public final String getDisplayName() {
      return displayName;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // Ids 1 to 3 and their types must stay in step with UserInfoListCreator.
      int start = SafeParcelWriter.beginObjectHeader(parcel);
      SafeParcelWriter.writeString(parcel, 1, providerId, false);
      SafeParcelWriter.writeString(parcel, 2, displayName, false);
      SafeParcelWriter.K(parcel, 3, providerInfos, false);
      SafeParcelWriter.finishObjectHeader(parcel, start);
   }
}
