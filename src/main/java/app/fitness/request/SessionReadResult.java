/*
 * Holds the result of reading one session: the Session, its data sets and its aggregate data
 * points, plus an optional binder-backed interface. It writes them to a parcel as fields 1 to 4.
 * Equality, hashing and toString use the session and both lists but never the binder. The lists
 * are stored as unmodifiable views, so callers of the getters cannot change them through this
 * object.
 */
package app.fitness.request;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.internal.fitness.zzcm;
import com.google.android.gms.internal.fitness.zzcn;

import data.Session;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SessionReadResult extends safeparcel.AbstractSafeParcelable {
    /**
     * An unmodifiable view over the list given to the constructor.
     */
    private final List<DataPoint> aggregateDataPoints;
    private final List<DataSet> dataSets;
    private final Session session;
    private static final TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    /**
     * Null when built from a null binder; it is parcelled as field 4 but ignored by equals and
     * hashCode.
     */
    private final zzcn binder;
    @RecentlyNonNull
    public static final Parcelable.Creator<SessionReadResult> CREATOR = new SessionReadResultCreator();
    @RecentlyNonNull
    public List<DataPoint> getAggregateDataPoints() {
        return this.aggregateDataPoints;
    }
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel parcel, int flags) {
        int start = safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        // Fields come from the getters, so the lists are written from their unmodifiable views.
        safeparcel.SafeParcelWriter.writeParcelable(parcel, 1, this.getSession(), flags, false);
        safeparcel.SafeParcelWriter.writeTypedList(parcel, 2, this.getDataSets(), false);
        safeparcel.SafeParcelWriter.writeTypedList(parcel, 3, this.getAggregateDataPoints(), false);
        IInterface iInterface = this.binder;
        // A null interface is written as a null binder instead of being dereferenced.
        safeparcel.SafeParcelWriter.writeIBinder(parcel, 4, iInterface == null ? null : iInterface.asBinder(), false);
        safeparcel.SafeParcelWriter.finishObjectHeader(parcel, start);
    }
    @Override
    public boolean equals(Object object) {
        boolean result = true;
        if (object == this) return result;
        if (object instanceof SessionReadResult) {
            SessionReadResult other = (SessionReadResult)object;
            // Objects.equal treats two nulls as equal, and the list comparisons are element by
            // element, since the unmodifiable views compare by contents.
            boolean different = !(com.google.android.gms.common.internal.Objects.equal(this.session, other.session) && com.google.android.gms.common.internal.Objects.equal(this.dataSets, other.dataSets) && com.google.android.gms.common.internal.Objects.equal(this.aggregateDataPoints, other.aggregateDataPoints));
            // For example, two results with equal sessions and equal lists but different binders
            // reach this line and are reported equal.
            if (!different) return result;
        }
        return false;
    }
    @Override
    public int hashCode() {
        // Hashes only the three values equals compares, so equal results always hash alike.
        return com.google.android.gms.common.internal.Objects.hashCode(this.session, this.dataSets, this.aggregateDataPoints);
    }
    @Override
    @RecentlyNonNull
    public String toString() {
        return com.google.android.gms.common.internal.Objects.toStringHelper(this).add("session", this.session).add("dataSets", this.dataSets).add("aggregateDataPoints", this.aggregateDataPoints).toString();
    }
    @RecentlyNonNull
    public List<DataSet> getDataSets() {
        return this.dataSets;
    }
    @RecentlyNonNull
    public Session getSession() {
        return this.session;
    }
    /**
     * Copies the session and lists of an existing result but pairs them with a new callback; the
     * already unmodifiable lists are wrapped again.
     */
    public SessionReadResult(SessionReadResult sessionReadResult, zzcn callback) {
        this(sessionReadResult.session, sessionReadResult.dataSets, sessionReadResult.aggregateDataPoints, callback);
    }
    private SessionReadResult(Session session, List<DataSet> dataSets, List<DataPoint> aggregateDataPoints, zzcn callback) {
        this.session = session;
        // Collections.unmodifiableList throws on a null list, so both lists must be non-null.
        this.dataSets = Collections.unmodifiableList(dataSets);
        this.aggregateDataPoints = Collections.unmodifiableList(aggregateDataPoints);
        this.binder = callback;
    }
    SessionReadResult(Session session, List<DataSet> dataSets, List<DataPoint> aggregateDataPoints, IBinder iBinder) {
        this.session = session;
        this.dataSets = Collections.unmodifiableList(dataSets);
        this.aggregateDataPoints = Collections.unmodifiableList(aggregateDataPoints);
        // Used when rebuilding from a parcel: a null binder leaves the interface null, otherwise
        // zzcm.zzj wraps it.
        this.binder = iBinder == null ? null : zzcm.zzj(iBinder);
    }
}
