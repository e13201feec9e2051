// Stand-in for the Tencent map SDK's MapView (the map renderer is not rebuilt): a plain View that keeps its
// centre, zoom and overlays and draws the overlays' markers on a blank background. Written from the app's callers.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	public class MapController {
		public void setCenter(GeoPoint point) {
			center = point;
			invalidate();
		}

		public void setZoom(int level) {
			zoom = level;
			invalidate();
		}
	}

	GeoPoint center;
	int zoom = 10;
	private final List<ItemizedOverlay<?>> overlays = new ArrayList<ItemizedOverlay<?>>();
	private final MapController controller = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void addOverlay(ItemizedOverlay<?> overlay) {
		overlays.add(overlay);
		invalidate();
	}

	/** The stand-in map shows no zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (ItemizedOverlay<?> overlay : overlays) {
			overlay.draw(canvas, this);
		}
	}

	/**
	 * These lifecycle calls do nothing in this stub; the SDK's MapView resumes, pauses and
	 * releases its map rendering on them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
