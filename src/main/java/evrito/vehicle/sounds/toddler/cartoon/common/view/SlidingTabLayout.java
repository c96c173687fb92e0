/*
 * Draws a scrollable row of tab titles tied to a ViewPager. setViewPager builds one TextView per
 * adapter page inside TabStrip and registers a page listener. That listener passes position and
 * offset to TabStrip.moveTo, which stores them and redraws, and it also scrolls the row to follow.
 * Tabs read distributeEvenly when they are created, so setDistributeEvenly must come before
 * setViewPager.
 */
package evrito.vehicle.sounds.toddler.cartoon.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager, one per page, with an underline under the selected tab and
 * a divider after each tab (without a TabColorizer: a white underline, no dividers). Tapping a tab
 * selects its page; the row follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Gives the colours of the selected tab's underline and of the divider after a tab. */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    /**
     * Pixels per dp, used for tab padding, underline height and divider width.
     */
    private final float density;
    private boolean distributeEvenly;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when the tabs are narrower than the view, which
        // evenly distributed tabs need in order to share the space.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears tabs left from an earlier pager, so calling this again rebuilds the row.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 while moving from page position to position + 1;
                // 0.5 puts the underline halfway between the two tabs.
                tabStrip.moveTo(position, positionOffset);
                View tab = tabStrip.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the current tab's left edge, plus the same fraction of its width,
                    // sits at the left of the view.
                    scrollTo(tab.getLeft() + Math.round(positionOffset * tab.getWidth()), 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                tabStrip.moveTo(position, 0f);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            tabStrip.addView(createTab(adapter.getPageTitle(i), i));
        }
        // Puts the underline under the pager's current page before any scroll event arrives.
        tabStrip.moveTo(viewPager.getCurrentItem(), 0f);
    }

    private TextView createTab(CharSequence title, final int position) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(Color.WHITE);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        // 16 dp of padding on every side, in pixels; at density 2 this is 32 px.
        int padding = Math.round(16 * density);
        tab.setPadding(padding, padding, padding, padding);
        if (distributeEvenly) {
            // Zero width with weight 1 gives every tab an equal share of the strip.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    /** The tabs themselves; draws the underline of the selected tab and the dividers. */
    private final class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; this turns it on so the underline and
            // dividers get painted.
            setWillNotDraw(false);
        }

        void moveTo(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = getChildCount();
            if (count == 0) {
                return;
            }
            int height = getHeight();
            // Clamps the index so a position beyond the last tab still underlines the last one.
            View selected = getChildAt(Math.min(selectedPosition, count - 1));
            float left = selected.getLeft();
            float right = selected.getRight();
            // getChildAt returns null past the last tab, and the underline then stays on the
            // selected tab.
            View next = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && next != null) {
                // Moves each edge by the offset's share of the gap; with left 0, next left 200 and
                // offset 0.25, the left edge lands at 50.
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            paint.setColor(colorizer == null ? Color.WHITE : colorizer.getIndicatorColor(selectedPosition));
            canvas.drawRect(left, height - 3 * density, right, height, paint);

            for (int i = 0; colorizer != null && i < count - 1; i++) {
                View tab = getChildAt(i);
                paint.setColor(colorizer.getDividerColor(i));
                // Each divider is 1 dp wide at a tab's right edge and covers the middle half of
                // the height; the last tab gets none.
                canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + density, height * 3 / 4f, paint);
            }
        }
    }
}
