/*
 * A bitmap drawable that recycles its bitmap once it has been shown and no view or cache
 * references remain; RecyclingImageView sets refCount and isDisplayed.
 */
package evrito.vehicle.sounds.toddler.cartoon.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class RecyclingBitmapDrawable extends BitmapDrawable {
    int refCount;
    boolean isDisplayed;
    private int cacheRefCount;

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    synchronized final void recycleIfUnused() {
        // Example: a bitmap shown in one view and then cleared drops refCount from 1 to 0, so it
        // is recycled.
        if (cacheRefCount <= 0 && refCount <= 0 && isDisplayed && hasValidBitmap()) {
            getBitmap().recycle();
        }
    }
}
