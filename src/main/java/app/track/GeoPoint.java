/*
 * Mutable latitude and longitude pair with an accuracy, built from raw coordinates, another point
 * or a Maps LatLng.
 */
package app.track;

import com.google.android.gms.maps.model.LatLng;

public class GeoPoint
{
	public double latitude;
	public double longitude;
	public float accuracy;
	
	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Only the coordinates are copied, so the copy's accuracy starts at 0.
	 */
	public GeoPoint(GeoPoint gp) {
		this.latitude = gp.latitude;
		this.longitude = gp.longitude;
	}

	public GeoPoint(LatLng latLng) {
		this.latitude = latLng.latitude;
		this.longitude = latLng.longitude;
	}

	@Override
	public boolean equals(Object o) {
		// All three fields must match exactly, while a non-GeoPoint argument falls back to
		// identity comparison.
		if (o instanceof GeoPoint) {
			GeoPoint gp = (GeoPoint) o;
			return gp.latitude == latitude && gp.longitude == longitude && gp.accuracy == accuracy;
		}
		return super.equals(o);
	}
	
	@Override
	public String toString() {
		return "{" + latitude + "," + longitude + "," + accuracy + "}";
	}
}
