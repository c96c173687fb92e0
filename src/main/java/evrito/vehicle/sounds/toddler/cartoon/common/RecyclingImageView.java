/*
 * An image view that counts how many views show each recycling bitmap drawable, including ones
 * nested inside layer drawables. A bitmap is recycled once it has been displayed and no view shows
 * it any more. Setting a drawable counts the new one up and the old one down, and detaching from
 * the window clears the drawable.
 */
package evrito.vehicle.sounds.toddler.cartoon.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RecyclingImageView extends AppCompatImageView {
    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static void updateDrawableUsage(Drawable drawable, boolean increment) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            RecyclingBitmapDrawable recyclingDrawable = (RecyclingBitmapDrawable) drawable;

            // Counts change under the drawable's own lock, the same lock its synchronized methods
            // use.
            synchronized (recyclingDrawable) {
                if (increment) {
                    recyclingDrawable.refCount++;
                    recyclingDrawable.isDisplayed = true;
                } else {
                    recyclingDrawable.refCount--;
                }
            }

            recyclingDrawable.recycleIfUnused();
        } else if (drawable instanceof LayerDrawable) {
            final LayerDrawable layerDrawable = (LayerDrawable) drawable;
            final int layerCount = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < layerCount; i++) {
                updateDrawableUsage(layerDrawable.getDrawable(i), increment);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Setting null here drops this view's count on the old drawable before the view goes away.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        final Drawable previousDrawable = getDrawable();

        super.setImageDrawable(drawable);

        // The new drawable is counted up before the old one is counted down. Setting the same
        // drawable again therefore goes from 1 to 2 and back to 1, and never recycles it.
        updateDrawableUsage(drawable, true);
        updateDrawableUsage(previousDrawable, false);
    }
}
