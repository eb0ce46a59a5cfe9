/*
 * Stand-in for the Baidu map SDK's BaiduMap (map renderer, not served). Nothing is drawn: overlays are
 * kept in a list, the map status is ignored, and the shown InfoWindow's view becomes the MapView's child.
 * Stand-in addition: tapMarker(index), the tap on a marker a real map would get from the screen; it hands
 * the index-th added overlay, if it is a Marker, to the OnMarkerClickListener.
 */
package com.baidu.mapapi.map;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final MapView mapView;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMarkerClickListener markerClickListener;
	private View infoWindowView;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		if (infoWindowView != null) {
			mapView.removeView(infoWindowView);
		}
		infoWindowView = infoWindow.view;
		mapView.addView(infoWindowView);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.getOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Returns false when there is no such marker or no listener. */
	public boolean tapMarker(int index) {
		if (index >= overlays.size() || !(overlays.get(index) instanceof Marker)
				|| markerClickListener == null) {
			return false;
		}
		markerClickListener.onMarkerClick((Marker) overlays.get(index));
		return true;
	}

	public interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}
}
