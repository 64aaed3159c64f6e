/*
 * Stand-in for the ArcGIS Runtime for Android 10.x group layer (com.esri.android.map.GroupLayer): a
 * layer holding other layers.
 */
package com.esri.android.map;

import java.util.ArrayList;
import java.util.List;

public class GroupLayer extends Layer {
	private final List<Layer> layers = new ArrayList<Layer>();

	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}
}
