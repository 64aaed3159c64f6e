/*
 * Stand-in for the ArcGIS Runtime for Android 10.x polygon (com.esri.core.geometry.Polygon): a
 * multipath whose paths are rings (closed implicitly); MapView.getExtent answers one.
 */
package com.esri.core.geometry;

public class Polygon extends MultiPath {
}
