/*
 * Stand-in for the Baidu map SDK's MapView (map renderer, not served): a plain FrameLayout that inflates
 * from XML and draws no map. Its BaiduMap puts the shown InfoWindow's view into it as a child. The
 * lifecycle calls the SDK asks of the activity (onResume, onPause, onDestroy) have nothing to do here.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
