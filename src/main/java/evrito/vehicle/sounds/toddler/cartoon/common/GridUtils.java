/*
 * Computes grid measures from the display width and two dimension resources; getSpanCount gives
 * the column count, and getImageSize takes a column count such as that one and sizes each square
 * cell from it.
 */
package evrito.vehicle.sounds.toddler.cartoon.common;

import android.content.Context;
import android.content.res.Resources;

import evrito.vehicle.sounds.toddler.cartoon.R;

/**
 * Grid measures from the screen width: as many thumbnail columns as fit, and the square cell
 * that fills a column.
 */
public final class GridUtils {
    private GridUtils() {
    }

    /** The number of columns that fit across the screen, at least one. */
    public static int getSpanCount(Context context) {
        Resources resources = context.getResources();
        // One column needs a thumbnail plus its spacing; with a width of 1080 px and a cell of 300
        // + 20, integer division 1080 / 320 gives 3 columns.
        int cell = resources.getDimensionPixelSize(R.dimen.image_thumbnail_size)
                + resources.getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        return Math.max(1, resources.getDisplayMetrics().widthPixels / cell);
    }

    /** The side in pixels of a square cell when the screen holds this many columns. */
    public static int getImageSize(Context context, int columns) {
        Resources resources = context.getResources();
        // Continuing that example, 1080 / 3 - 20 gives 340 px per side.
        return resources.getDisplayMetrics().widthPixels / columns
                - resources.getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
    }
}
