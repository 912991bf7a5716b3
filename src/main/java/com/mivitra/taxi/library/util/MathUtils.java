/*
 * Float conversions between degrees and radians, 2D Euclidean distance, and wrapping an angle into
 * the range 0 to 2π.
 */
package com.mivitra.taxi.library.util;

public class MathUtils {
    public static float degreesToRadians(float degrees) {
        return (float)(Math.PI * degrees) / 180.0f;
    }

    public static float radiansToDegrees(float radians) {
        return (float)(radians * 180.0f / Math.PI);
    }


    public static float distance(float x1, float y1, float x2, float y2) {
        return (float)Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * Example: -π/2 gives (-π/2 % 2π + 2π) % 2π = 3π/2. Exactly 2π passes the check and is
     * returned unchanged.
     */
    public static float normalizeRadians(float radians) {
        if (radians < 0 || radians > Math.PI * 2) {
            return (float)((radians % (Math.PI * 2) + Math.PI * 2) % (Math.PI * 2));
        }
        else {
            return radians;
        }
    }
}
