/*
 * Stand-in for the ArcGIS Runtime for Android 10.x geometry base class
 * (com.esri.core.geometry.Geometry): the common type of points, envelopes, polylines and polygons.
 */
package com.esri.core.geometry;

public abstract class Geometry {
}
