/*
 * Shows the favourites list from CartoonDatabaseHelper as a RecyclerView grid, each cell a
 * thumbnail plus a name label, and opens ImageDetailActivity for the tapped position. onCreate
 * must run first to set context and helper; onCreateView then builds the grid and takes the list
 * from the saved Bundle or the database, and onResume reloads it again. Each thumbnail is decoded
 * off the main thread by an ImageLoadTask at a reduced sample size matched to the cell. An
 * AsyncDrawable links each ImageView to its current task, so rebinding can cancel a stale load and
 * a finished load only lands in a view that still points to it. The paused and
 * pauseLock/loadingPaused fields are shared between the main thread and the loading threads.
 */
package evrito.vehicle.sounds.toddler.cartoon.slidingtabscolors;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evrito.vehicle.sounds.toddler.cartoon.ImageDetailActivity;
import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.CartoonDatabaseHelper;
import evrito.vehicle.sounds.toddler.cartoon.common.GridUtils;
import evrito.vehicle.sounds.toddler.cartoon.common.QuizItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ImageGridFragment3 extends android.support.v4.app.Fragment {
    private boolean paused = false;
    private boolean loadingPaused = false;
    private final Object pauseLock = new Object();
    private RecyclerView recyclerView;
    private final int spanCount;
    private int reqWidth, reqHeight;
    private ImageAdapter adapter;
    private Bitmap placeholder;
    private Context context;
    private CartoonDatabaseHelper helper;
    private ArrayList<QuizItem> favorites;

    public ImageGridFragment3() {
        this.spanCount = 1;
    }

    // Clears the loading pause and wakes any waiting load tasks.
    private void resumeLoading() {
        synchronized (this.pauseLock) {
            this.loadingPaused = false;
            if (!this.loadingPaused) {
                this.pauseLock.notifyAll();
            }
        }
    }

    /**
     * Finds a power-of-two divisor in two passes. For example, a 1600x2000 image with a 300x300
     * target goes to 4 in the first loop (halves 800x1000; 1000/4=250 is not above 300). The
     * second loop then starts at 800000 pixels against a cap of 180000 and doubles to 8, 16 and
     * 32, leaving 100000, so 32 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size on both sides keeps the sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Stops as soon as either halved side, divided by the current size, is no longer above
            // its target.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }

            // Keep doubling the sample size while the pixel count exceeds twice the requested area.
            long totalPixels = width * height / inSampleSize;
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns null for a null view, a drawable that is not an AsyncDrawable, or a task whose weak
     * reference has been cleared.
     */
    private static ImageLoadTask getBitmapTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).taskRef.get();
            }
        }
        return null;
    }

    private void setupAdapter() {
        this.adapter = new ImageAdapter(this.context);
        this.recyclerView.setAdapter(adapter);
        // The cast requires the helper to return an ArrayList; any other List type throws
        // ClassCastException here.
        favorites = (ArrayList<QuizItem>) helper.getFavoriteAnimals(1);
        adapter.setItems(favorites);
    }

    /**
     * paused is read in onPostExecute, where a true value discards each finished bitmap.
     */
    private void setPaused(boolean paused) {
        this.paused = paused;
        resumeLoading();
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Relies on context and helper, which onCreate(Bundle) assigns.
        recyclerView = (RecyclerView) inflater.inflate(
                R.layout.fragment_animal_grid, container, false);
        // The column count drives both the layout manager and the cell size computed below.
        int numOfCols = GridUtils.getSpanCount(context);
        GridLayoutManager manager = new GridLayoutManager(context, numOfCols);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        // On restore, the list comes from the key that onSaveInstanceState(Bundle) writes, so the database is not
        // queried.
        if (savedInstanceState != null) {
            adapter = new ImageAdapter(this.context);
            recyclerView.setAdapter(adapter);
            favorites = savedInstanceState.getParcelableArrayList("state_key_favorites");
            adapter.setItems(favorites);
        } else {
            setupAdapter();
        }

        // setImageSize also sets reqWidth and reqHeight, which the decode tasks read when they
        // pick a sample size.
        int imageSize = GridUtils.getImageSize(context, numOfCols);
        adapter.setImageSize(imageSize);
        return recyclerView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        this.context = this.getActivity();
        this.helper = new CartoonDatabaseHelper(activity);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("state_key_favorites", favorites);
    }

    @Override
    public final void onResume() {
        super.onResume();
        setPaused(false);
        if (favorites != null) {
            // Empties the list the previous adapter holds; setupAdapter then swaps in a new
            // adapter and a fresh query result.
            favorites.clear();
        }
        setupAdapter();
        int numOfCols = GridUtils.getSpanCount(context);
        int imageSize = GridUtils.getImageSize(context, numOfCols);
        // The new adapter starts with currentSize 0, so any non-zero size is applied here.
        adapter.setImageSize(imageSize);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Load tasks still in flight keep running, but once paused is true onPostExecute drops
        // their bitmaps.
        resumeLoading();
        setPaused(true);
    }

    static final class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so a drawable left on a view does not keep a finished or cancelled task reachable.
         */
        final WeakReference<ImageLoadTask> taskRef;

        AsyncDrawable(Resources res, Bitmap bitmap, ImageLoadTask bitmapTask) {
            super(res, bitmap);
            taskRef = new WeakReference<>(bitmapTask);
        }
    }

    private final class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final Context context;
        /**
         * A single params object shared by every holder; setImageSize replaces it rather than
         * changing it in place.
         */
        LinearLayout.LayoutParams itemParams;
        private int currentSize = 0;
        private List<QuizItem> items;

        ImageAdapter(Context context) {
            this.context = context;
            itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }

        @Override
        public final int getItemCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(context).inflate(R.layout.image_gridview_row_new_son, parent, false);
            view.setFocusable(true);
            return new ImageViewHolder(view);
        }

        final void setImageSize(int size) {
            if (size == this.currentSize) {
                return;
            }
            this.currentSize = size;
            // Full width and the cell size as height, in place of the full-size params from the
            // constructor.
            this.itemParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, size);
            ImageGridFragment3.this.reqWidth = size;
            ImageGridFragment3.this.reqHeight = size;
            notifyDataSetChanged();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ImageViewHolder holder = (ImageViewHolder) viewHolder;
            QuizItem item = items.get(position);
            // Reapplies the shared params only when a recycled view still has a height from an
            // earlier size.
            if (holder.imageView.getLayoutParams().height != this.currentSize) {
                holder.imageView.setLayoutParams(this.itemParams);
            }
            // Start a new load unless the same image is already being loaded into this view.
            boolean executeTask = true;
            ImageLoadTask task = getBitmapTask(holder.imageView);
            if (task != null) {
                // imageResId is only set once the task's background step starts, so a task that is
                // still queued never matches here and is cancelled instead.
                if (task.imageResId == item.imageThumbnail) {
                    executeTask = false;
                } else {
                    // Interrupts a task that may be waiting in loadBitmap; the wait loop then sees
                    // isCancelled() and exits.
                    task.cancel(true);
                }
            }
            if (executeTask) {
                ImageLoadTask bitmapTask = new ImageLoadTask(holder.imageView);
                // The drawable is set before execute, so that getBitmapTask and the identity check
                // in onPostExecute find this new task on the view.
                holder.imageView.setImageDrawable(new AsyncDrawable(ImageGridFragment3.this.getResources(), placeholder, bitmapTask));
                bitmapTask.execute(item.imageThumbnail);
            }
            holder.textView.setText(item.animalName);
        }

        final void setItems(List<QuizItem> favorites) {
            this.items = favorites;
            notifyDataSetChanged();
        }

        final class ImageViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            final ImageView imageView;
            final TextView textView;

            ImageViewHolder(View view) {
                super(view);

                // The font is looked up once for each holder that is created, not for each bind.
                Typeface typeFace = android.support.v4.content.res.ResourcesCompat.getFont(ImageGridFragment3.this.context, R.font.luckiest_guy);
                imageView = view.findViewById(R.id.imageView1);
                textView = view.findViewById(R.id.textView1);

                this.imageView.setLayoutParams(itemParams);
                this.textView.setTypeface(typeFace);
                this.textView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.indigo));
                view.setOnClickListener(this);
            }

            @Override
            public final void onClick(View view) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the item is gone
                // from the adapter before the click is handled.
                final int position = this.getAdapterPosition();
                final Intent i = new Intent(ImageGridFragment3.this.getActivity(), ImageDetailActivity.class);
                i.putExtra("extra_image", position);
                // The value 1 matches the argument the grid passes to getFavoriteAnimals.
                i.putExtra("favorites_status", 1);
                ImageGridFragment3.this.startActivity(i);
            }
        }
    }

    private final class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * Weak, so a pending task does not keep a recycled or detached view alive.
         */
        private final WeakReference<ImageView> imageRef;
        private int imageResId;

        ImageLoadTask(ImageView imageView) {
            this.imageResId = 0;
            this.imageRef = new WeakReference<>(imageView);
        }

        private Bitmap loadBitmap(Integer... integers) {
            // Records the resource id so onBindViewHolder can tell whether a rebind asks for the
            // same image.
            this.imageResId = integers[0];
            synchronized (pauseLock) {
                // Blocks while loading is paused, and leaves the loop once resumeLoading calls
                // notifyAll or the task is cancelled; an interrupt only re-checks the loop
                // condition.
                while (loadingPaused && !this.isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (final InterruptedException e) {
                    }
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First decode reads only the bounds into options, giving the outWidth and outHeight
            // that calculateInSampleSize needs.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), integers[0], options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Second decode produces the pixels at the chosen sample size.
            options.inJustDecodeBounds = false;
            Bitmap image =
                    BitmapFactory.decodeResource(context.getResources(), integers[0], options);
            return image;
        }

        @Override
        protected final Bitmap doInBackground(Integer... integers) {
            return loadBitmap(integers);
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            // A cancelled task or a paused fragment discards the result, so the placeholder stays.
            if (isCancelled() || paused) {
                bitmap = null;
            }

            if (this.imageRef != null && bitmap != null) {
                ImageView imageView = imageRef.get();
                ImageLoadTask bitmapTask = getBitmapTask(imageView);
                // Only sets the bitmap when the view still carries this task; if it was rebound to
                // another item, the result is dropped.
                if (this == bitmapTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
