/*
 * Stand-in for the ArcGIS Runtime for Android 10.x credentials (com.esri.core.io.UserCredentials)
 * that a tiled layer is given for a secured server. The stand-in fetches nothing, so it holds nothing.
 */
package com.esri.core.io;

public class UserCredentials {
}
