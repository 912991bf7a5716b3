package com.mivitra.taxi.client.core.util;

import android.content.Context;

/**
 * Paddings for views that spread items over the screen width.
 */
public class PaddingUtils {

    /**
     * Side padding (px) that puts itemCount evenly spaced labels at the centres of itemCount
     * equal columns of the screen width: half a column.
     */
    public static int paddingRadio(Context context, int itemCount) {
        if (itemCount <= 0) {
            return 0;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return width / (2 * itemCount);
    }
}
