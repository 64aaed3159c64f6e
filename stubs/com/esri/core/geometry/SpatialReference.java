/*
 * Stand-in for the ArcGIS Runtime for Android 10.x spatial reference
 * (com.esri.core.geometry.SpatialReference). The stand-in reads no service metadata, so no map or
 * layer has one (their getSpatialReference answers null).
 */
package com.esri.core.geometry;

public class SpatialReference {
}
