/*
 * Stand-in for the ArcGIS Runtime for Android 10.x graphic (com.esri.core.map.Graphic): a geometry,
 * a symbol (may be null) and the attribute map it is given, kept as it is (not a copy).
 */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.Map;

public class Graphic {
	private final Geometry geometry;
	private final Symbol symbol;
	private final Map<String, Object> attributes;

	/** infoTemplate: the pop-up template of the real SDK, which the stand-in does not show. */
	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, Object infoTemplate) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
