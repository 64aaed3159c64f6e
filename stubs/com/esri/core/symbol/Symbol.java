/*
 * Stand-in for the ArcGIS Runtime for Android 10.x symbol type (com.esri.core.symbol.Symbol).
 */
package com.esri.core.symbol;

public interface Symbol {
}
