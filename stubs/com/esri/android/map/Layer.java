/*
 * Stand-in for the ArcGIS Runtime for Android 10.x layer (com.esri.android.map.Layer): a layer of a
 * MapView with a visibility and a status listener. It reads no service metadata, so it has no
 * spatial reference.
 */
package com.esri.android.map;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.SpatialReference;

public class Layer {
	MapView map;		// the MapView the layer was added to, null when it is in none
	private boolean visible = true;
	private OnStatusChangedListener statusListener;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public SpatialReference getSpatialReference() {
		return null;
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		this.statusListener = listener;
	}

	/** Called by MapView.addLayer once the layer is in the map. */
	protected void onAdded() {
	}

	protected final void reportStatus(OnStatusChangedListener.STATUS status) {
		if (statusListener != null) {
			statusListener.onStatusChanged(this, status);
		}
	}
}
