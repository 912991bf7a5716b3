// Stand-in for Google Play services' com.google.android.gms.maps.Projection: converts between
// coordinates and pixels of the map view in Web Mercator, the camera target at the view's centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    // At zoom 0 the whole world is 256 pixels wide; each zoom level doubles that.
    private static final double WORLD_SIZE = 256;

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = Math.pow(2, mCamera.zoom);
        double x = (worldX(location.longitude) - worldX(mCamera.target.longitude)) * scale + mWidth / 2.0;
        double y = (worldY(location.latitude) - worldY(mCamera.target.latitude)) * scale + mHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        double scale = Math.pow(2, mCamera.zoom);
        return fromWorld(worldX(mCamera.target.longitude) + (x - mWidth / 2.0) / scale,
                worldY(mCamera.target.latitude) + (y - mHeight / 2.0) / scale);
    }

    // World pixels at zoom 0, from the west edge (x) and the north edge (y).
    static double worldX(double longitude) {
        return (longitude + 180) / 360 * WORLD_SIZE;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD_SIZE;
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / WORLD_SIZE)))),
                x / WORLD_SIZE * 360 - 180);
    }
}
