/*
 * Stand-in for the ArcGIS Runtime for Android 10.x renderer type (com.esri.core.renderer.Renderer):
 * it gives the symbol of a graphic.
 */
package com.esri.core.renderer;

import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

public interface Renderer {

	Symbol getSymbol(Graphic graphic);
}
