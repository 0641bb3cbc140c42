/*
 * Turns a POI search result into map markers. addToMap creates one marker per PoiItem and keeps
 * it, and removeFromMap removes exactly the markers kept. zoomToSpan frames all items from the
 * item list itself, whether or not the markers were added.
 */
package fm.taolue.letu.amap;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * POI图层: puts a list of places found by a POI search on the map as markers, one per place,
 * each with the place's title and address and the PoiItem itself as its object.
 */
public class MyPoiOverlay {
	private Context context;
	private AMap aMap;
	private List<PoiItem> poiItems;
	/**
	 * Only markers created here are removed later. Each addToMap call adds a further set, and a
	 * single removeFromMap clears them all.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	private int iconRes;

	public MyPoiOverlay(Context context, AMap aMap, List<PoiItem> poiItems) {
		this.context = context;
		this.aMap = aMap;
		this.poiItems = poiItems;
	}

	/** The drawable of the markers added from now on; 0 (the default) leaves the map's own. */
	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public void addToMap() {
		for (PoiItem item : poiItems) {
			LatLonPoint point = item.getLatLonPoint();
			MarkerOptions options = new MarkerOptions()
					.position(new LatLng(point.getLatitude(), point.getLongitude()))
					.title(item.getTitle()).snippet(item.getSnippet());
			BitmapDescriptor icon = getIcon();
			if (icon != null) {
				options.icon(icon);
			}
			Marker marker = aMap.addMarker(options);
			// The PoiItem is attached so a marker click can get the place back with getObject.
			marker.setObject(item);
			markers.add(marker);
		}
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	/**
	 * Moves the camera to the middle of the places and zooms so that their spread fits on the
	 * screen. One place alone is shown close up.
	 */
	public void zoomToSpan() {
		if (poiItems == null || poiItems.isEmpty()) {
			return;
		}
		// The start values lie past every valid coordinate, so the first item replaces all four.
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (PoiItem item : poiItems) {
			LatLonPoint point = item.getLatLonPoint();
			minLat = Math.min(minLat, point.getLatitude());
			maxLat = Math.max(maxLat, point.getLatitude());
			minLng = Math.min(minLng, point.getLongitude());
			maxLng = Math.max(maxLng, point.getLongitude());
		}
		LatLng centre = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
		// At zoom z the screen, about one 256-pixel tile wide in dp terms, spans 360 / 2^z degrees.
		double span = Math.max(maxLat - minLat, maxLng - minLng);
		// Example: places spread over 0.5 degrees give 360 / 0.5 = 720, log2 of 720 is about 9.5,
		// floor 9. A spread of 0, from one place or places at one spot, takes 17 directly.
		float zoom = span <= 0 ? 17f : (float) Math.floor(Math.log(360 / span) / Math.log(2));
		// The centre is set first; zoomTo then changes only the zoom.
		aMap.moveCamera(CameraUpdateFactory.newLatLng(centre));
		// A spread of 0.001 degrees would give zoom 18, which is capped here to 17.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(Math.min(17f, zoom)));
	}

	private BitmapDescriptor getIcon() {
		if (iconRes == 0) {
			// With no drawable set the options get no icon, and the map uses its default marker.
			return null;
		}
		return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), iconRes));
	}
}
