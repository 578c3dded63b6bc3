/*
 * Represents a user as provider entries plus a server response, flags and metadata, and writes
 * them to a Parcel under field ids 1 to 12. E0 takes in provider data: it rebuilds providerInfos
 * and providerIds and picks primaryProvider. O(), u0() and y0() read primaryProvider, so E0 or the
 * package constructor must have set it first. z0 derives the anonymous flag and caches it in
 * isAnonymous; writeToParcel calls z0, so writing a parcel can fill that cache.
 */
package app.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzadg;
import com.google.firebase.auth.b0_2;

import firebase.FirebaseApp;
import safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FirebaseUserImpl extends com.google.firebase.auth.t_2 {
   public static final Parcelable.Creator<FirebaseUserImpl> CREATOR = new FirebaseUserImplCreator();
   private UserMetadata multiFactor;
   private List providerInfos;
   private AuthUserInfo primaryProvider;
   private String apiVersion;
   private com.google.firebase.auth.g1_2 credential;
   private zzadg serverResponse;
   private boolean isNew;
   private UserInfoHolder userInfoHolder;
   private List providerIds;
   /**
    * Set once, from app.n() or the package constructor; C0 passes it to FirebaseApp.getInstance,
    * so it keys the app lookup rather than any provider entry.
    */
   private final String userId;
   private String userType;
   /**
    * Null until z0 first computes it; once false, z0 returns false without recomputing, while true
    * is recomputed on every call.
    */
   private Boolean isAnonymous;

   /**
    * Stores every argument as given, with no null checks, and does not rederive providerIds or
    * primaryProvider from providerInfos.
    */
   FirebaseUserImpl(zzadg serverResponse, AuthUserInfo primaryProvider, String userId, String userType, List providerInfos, List providerIds, String apiVersion, Boolean isAnonymous, UserMetadata multiFactor, boolean isNew, com.google.firebase.auth.g1_2 credential, UserInfoHolder userInfoHolder) {
      this.serverResponse = serverResponse;
      this.primaryProvider = primaryProvider;
      this.userId = userId;
      this.userType = userType;
      this.providerInfos = providerInfos;
      this.providerIds = providerIds;
      this.apiVersion = apiVersion;
      this.isAnonymous = isAnonymous;
      this.multiFactor = multiFactor;
      this.isNew = isNew;
      this.credential = credential;
      this.userInfoHolder = userInfoHolder;
   }

   /**
    * app must be non-null. providers must be non-empty: primaryProvider starts null, so without a
    * "firebase" entry E0 reads index 0, which throws IndexOutOfBoundsException on an empty list.
    */
   public FirebaseUserImpl(FirebaseApp app, List providers) {
      Preconditions.checkNotNull(app);
      userId = app.n();
      userType = "com.google.firebase.auth.internal.DefaultFirebaseUser";
      apiVersion = "2";
      E0(providers);
   }

   @Override
   public final FirebaseApp C0() {
      return FirebaseApp.getInstance(userId);
   }

   @Override
   public final com.google.firebase.auth.t_2 D0() {
      // Forcing isAnonymous to false makes every later z0 call return false.
      clearAnonymousFlag();
      return this;
   }

   @Override
   public final synchronized com.google.firebase.auth.t_2 E0(List providers) {
      Preconditions.checkNotNull(providers);
      providerInfos = new ArrayList(providers.size());
      providerIds = new ArrayList(providers.size());

      for(int index = 0; index < providers.size(); ++index) {
         com.google.firebase.auth.m0_2 info = (com.google.firebase.auth.m0_2)providers.get(index);
         if (info.O().equals("firebase")) {
            primaryProvider = (AuthUserInfo)info;
         } else {
            providerIds.add(info.O());
         }

         providerInfos.add((AuthUserInfo)info);
      }

      // Without a "firebase" entry the first provider becomes the primary one.
      if (primaryProvider == null) {
         primaryProvider = (AuthUserInfo)providerInfos.get(0);
      }

      return this;
   }

   @Override
   public final zzadg F0() {
      return serverResponse;
   }

   @Override
   public final void G0(zzadg response) {
      // A null response throws before the field changes.
      serverResponse = Preconditions.checkNotNull(response);
   }

   @Override
   public final void H0(List infos) {
      Parcelable.Creator<UserInfoHolder> creator = UserInfoHolder.CREATOR;
      UserInfoHolder holder = null;
      if (infos != null && !infos.isEmpty()) {
         ArrayList firstInfos = new ArrayList();
         ArrayList secondInfos = new ArrayList();
         Iterator iterator = infos.iterator();

         while(iterator.hasNext()) {
            b0_2 info = (b0_2)iterator.next();
            if (info instanceof com.google.firebase.auth.j0_2) {
               firstInfos.add((com.google.firebase.auth.j0_2)info);
            } else if (info instanceof com.google.firebase.auth.a1_2) {
               secondInfos.add((com.google.firebase.auth.a1_2)info);
            }
         }

         holder = new UserInfoHolder(firstInfos, secondInfos);
      }

      userInfoHolder = holder;
   }

   public final com.google.firebase.auth.u_2 getMultiFactor() {
      return multiFactor;
   }

   public final com.google.firebase.auth.g1_2 getCredential() {
      return credential;
   }

   public final FirebaseUserImpl setApiVersion(String apiVersion) {
      this.apiVersion = apiVersion;
      return this;
   }

   public final FirebaseUserImpl clearAnonymousFlag() {
      isAnonymous = false;
      return this;
   }

   public final List getProviderData() {
      UserInfoHolder userInfoHolder = this.userInfoHolder;
      // Returns a new empty list, never null, when no holder is set.
      return userInfoHolder != null ? userInfoHolder.toList() : new ArrayList();
   }

   public final List getProviderInfos() {
      return providerInfos;
   }

   @Override
   public final String O() {
      return primaryProvider.O();
   }

   public final void setCredential(com.google.firebase.auth.g1_2 credential) {
      this.credential = credential;
   }

   public final void setNewUser(boolean isNew) {
      this.isNew = isNew;
   }

   public final void setMultiFactor(UserMetadata multiFactor) {
      this.multiFactor = multiFactor;
   }

   public final boolean isNewUser() {
      return isNew;
   }

   @Override
   public final String u0() {
      return primaryProvider.getName();
   }

   @Override
   public final com.google.firebase.auth.z_2 v0() {
      return new UserBuilder(this);
   }

   @Override
   public final List<? extends com.google.firebase.auth.m0_2> w0() {
      return providerInfos;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // Ids 1 to 12 and their types form the layout that CREATOR reads back; changing one breaks
      // reading.
      int start = SafeParcelWriter.beginObjectHeader(parcel);
      SafeParcelWriter.writeParcelable(parcel, 1, serverResponse, flags, false);
      SafeParcelWriter.writeParcelable(parcel, 2, primaryProvider, flags, false);
      SafeParcelWriter.writeString(parcel, 3, userId, false);
      SafeParcelWriter.writeString(parcel, 4, userType, false);
      SafeParcelWriter.K(parcel, 5, providerInfos, false);
      SafeParcelWriter.I(parcel, 6, providerIds, false);
      SafeParcelWriter.writeString(parcel, 7, apiVersion, false);
      // Writes z0() rather than the raw field, so a non-null Boolean is written and the cache gets
      // filled as a side effect.
      SafeParcelWriter.writeBooleanObject(parcel, 8, z0(), false);
      SafeParcelWriter.writeParcelable(parcel, 9, multiFactor, flags, false);
      SafeParcelWriter.writeBoolean(parcel, 10, isNew);
      SafeParcelWriter.writeParcelable(parcel, 11, credential, flags, false);
      SafeParcelWriter.writeParcelable(parcel, 12, userInfoHolder, flags, false);
      SafeParcelWriter.finishObjectHeader(parcel, start);
   }

   @Override
   public final String x0() {
      // Null when there is no response, its zze() is null, or the claims lack a "firebase" map;
      // otherwise that map's "tenant" value, which may itself be null.
      zzadg response = serverResponse;
      if (response != null && response.zze() != null) {
         Map map = ServerResponseParser.parse(response.zze()).getClaims();
         map = (Map)map.get("firebase");
         return map != null ? (String)map.get("tenant") : null;
      } else {
         return null;
      }
   }

   @Override
   public final String y0() {
      return primaryProvider.getId();
   }

   @Override
   public final boolean z0() {
      // Only an explicit false short-circuits; null or true leads to recomputation. Without a
      // serverResponse, signInProvider is "", so only the count decides. Example: two
      // providerInfos give false, which is then cached for good.
      Boolean anonymous = isAnonymous;
      if (anonymous != null && !anonymous) {
         return false;
      } else {
         String signInProvider;
         if (serverResponse != null) {
            signInProvider = ServerResponseParser.parse(serverResponse.zze()).getSignInProvider();
         } else {
            signInProvider = "";
         }

         // At most one provider and no custom sign-in.
         anonymous = providerInfos.size() <= 1 && (signInProvider == null || !signInProvider.equals("custom"));
         isAnonymous = anonymous;
         return isAnonymous;
      }
   }

   @Override
   public final String zze() {
      return serverResponse.zze();
   }

   @Override
   public final String zzf() {
      return serverResponse.zzh();
   }

   @Override
   public final List zzg() {
      return providerIds;
   }
}
