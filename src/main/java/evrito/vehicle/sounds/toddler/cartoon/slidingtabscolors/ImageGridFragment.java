/*
 * Shows the animals as a grid of thumbnails with names, taking the list from saved state or from
 * CartoonDatabaseHelper.getAllAnimals. onBindViewHolder shows a placeholder AsyncDrawable and
 * starts an ImageLoadTask, which decodes a downsampled bitmap on a background thread. The drawable
 * keeps a weak link to its task, so a recycled cell cancels a load for a different image and a
 * finished load is only shown if the cell still belongs to it. Background loads wait on lock while
 * loadsHeld is set, and results are dropped while paused is set. onCreate must run first, because
 * it sets the context and helper that onCreateView uses.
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
import android.support.v4.app.Fragment;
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

public final class ImageGridFragment extends Fragment
{
	private RecyclerView recyclerView;
	private ImageAdapter adapter;                      // Grid adapter

	private Bitmap placeholderBitmap;                   // Placeholder bitmap used while image is being loaded
	private boolean paused = false;                   // When set, finished loads are discarded
	private boolean loadsHeld = false;                // Tracks whether additional image processing tasks are held
	/**
	 * Guards loadsHeld. Background loads wait on this monitor, and releaseLoaders wakes them.
	 */
	private final Object lock = new Object();
	/**
	 * Target decode size. onCreateView sets both to the row height, and calculateInSampleSize
	 * reads them on background threads.
	 */
	private int thumbWidth;
	private int thumbHeight;

	/**
	 * The list shown in the grid. It is also written to the saved state under "state_key" so it
	 * can be restored without a database query.
	 */
	private ArrayList<QuizItem> items;
	private CartoonDatabaseHelper helper;
	private Context context;

	/**
	 * A placeholder drawable that also records which task is loading the real image for its
	 * ImageView. The reference is weak, so the drawable does not keep a finished task alive.
	 */
	static final class AsyncDrawable extends BitmapDrawable
	{
		final WeakReference<ImageLoadTask> taskRef;

		AsyncDrawable(Resources res, Bitmap bitmap, ImageLoadTask task)
		{
			super(res, bitmap);
			taskRef = new WeakReference<ImageLoadTask>(task);
		} // EoM
	} // EoC

	private final class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		final Context context;
		/**
		 * Stays 0 until onCreateView computes the real height.
		 */
		int rowHeight = 0;
		LinearLayout.LayoutParams rowLayoutParams;
		private List<QuizItem> items;

		ImageAdapter(Context c)
		{
			context = c;
			this.rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}

		// Creates the view holder for a grid cell
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(context).inflate(R.layout.image_gridview_row_new_son, parent, false);
			view.setFocusable(true);
			ImageViewHolder viewHolder = new ImageViewHolder(view);
			return viewHolder;
		}

		// Binds the item at the given position to the view holder
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			ImageViewHolder vh = (ImageViewHolder) holder;
			final QuizItem item = items.get(position);

			// Cells whose height no longer matches the current row height get the new shared
			// params.
			if (vh.imageView.getLayoutParams().height != rowHeight)
				vh.imageView.setLayoutParams(rowLayoutParams);

			// Load the thumbnail image
			int imageResId = item.imageThumbnail;
			ImageView imageView = vh.imageView;
			ImageLoadTask task = getLoadTask(imageView);

			// A cell already loading the same resource keeps its task. A recycled cell loading a
			// different resource cancels the old task before starting a new one.
			boolean executeTask = true;
			if (task != null)
			{
				if (task.imageResId != imageResId)
					task.cancel(true);
				else
					executeTask = false;
			} // if..
			if (executeTask)
			{
				task = new ImageLoadTask(imageView);
				// The placeholder shows until the load finishes, and onPostExecute uses it to
				// check that the cell still belongs to this task.
				final AsyncDrawable asyncDrawable = new AsyncDrawable(ImageGridFragment.this.getResources(), placeholderBitmap, task);
				imageView.setImageDrawable(asyncDrawable);
				task.execute(imageResId);
			}

			vh.titleView.setText(item.animalName);
		}

		// Number of items in the grid
		@Override
		public final int getItemCount()
		{
			// Before setItems is called, the grid is empty.
			return (items == null) ? 0 : items.size();
		}

		public void setItems(List<QuizItem> items)
		{
			this.items = items;
			notifyDataSetChanged();
		}

		final class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			final ImageView imageView;
			final TextView titleView;

			ImageViewHolder(View view)
			{
				super(view);

				// The font is looked up again for every holder created.
				Typeface newTypeFace = android.support.v4.content.res.ResourcesCompat.getFont(ImageGridFragment.this.getActivity(), R.font.luckiest_guy);
				imageView = view.findViewById(R.id.imageView1);
				titleView = view.findViewById(R.id.textView1);
				titleView.setTypeface(newTypeFace);
				imageView.setLayoutParams(rowLayoutParams);
				titleView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.pink));
				view.setOnClickListener(this);
			}

			@Override
			public void onClick(View v)
			{
				// The adapter position is passed as "extra_image", with "favorites_status" set to
				// 0.
				final int position = getAdapterPosition();
				final Intent i = new Intent(ImageGridFragment.this.getActivity(), ImageDetailActivity.class);
				i.putExtra("extra_image", position);
				i.putExtra("favorites_status", 0);
				ImageGridFragment.this.startActivity(i);
			}
		} // EoC
	} // EoI

	private final class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap>
	{
		private final WeakReference<ImageView> imageViewRef;
		private int imageResId = 0;

		ImageLoadTask(ImageView imageView)
		{
			imageViewRef = new WeakReference<ImageView>(imageView);
		} // EoM

		@Override
		protected Bitmap doInBackground(Integer... params)
		{
			return loadBitmap(params);
		} // EoM

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			// Results of a cancelled task, or a task finishing while the fragment is paused, are
			// discarded.
			if (isCancelled() || paused)
				bitmap = null;

			if (bitmap != null)
			{
				// If the view was collected, getLoadTask(null) returns null, this check fails and
				// nothing is set.
				ImageView imageView = imageViewRef.get();
				ImageLoadTask bitmapWorkerTask = getLoadTask(imageView);

				if (this == bitmapWorkerTask)
					imageView.setImageBitmap(bitmap);
			} // if..
		} // EoM

		private Bitmap loadBitmap(Integer... params)
		{
			// Until this runs, imageResId stays 0, so a rebind in that window never matches and
			// cancels the task.
			this.imageResId = params[0];

			// Blocks the background thread while loads are held, unless the task is cancelled. An
			// interrupt is ignored and the condition is checked again.
			synchronized (lock)
			{
				while (loadsHeld && !isCancelled())
				{
					try
					{
						lock.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
			} // sync

			Resources r = context.getResources();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, so the sample size is known before any
			// pixels are decoded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(r, this.imageResId, options);
			options.inSampleSize = calculateInSampleSize(options, thumbWidth, thumbHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeResource(r, this.imageResId, options);
		} // EoM
	} // EoC

	/**
	 * Returns a power of two that shrinks the image toward the requested size. For example, an
	 * 800x600 image with a 200x200 request first reaches 2, because 300/2 is not above 200.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		final int picHeight = options.outHeight;
		final int picWidth = options.outWidth;
		int inSampleSize = 1;

		if (picHeight > reqHeight || picWidth > reqWidth)
		{
			final int halfHeight = picHeight / 2;
			final int halfWidth = picWidth / 2;

			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
				inSampleSize *= 2;

			// The pixel cap here is twice the requested area. For 800x600 at 2, totalPixels is
			// 240000 against a cap of 80000, so it doubles to 4 (120000) and then 8 (60000), and 8
			// is returned.
			long totalPixels = picWidth * picHeight / inSampleSize;
			final long totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels > totalReqPixelsCap)
			{
				inSampleSize *= 2;
				totalPixels /= 2;
			}
		}
		return inSampleSize;
	}

	private static ImageLoadTask getLoadTask(ImageView imageView)
	{
		if (imageView != null)
		{
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable)
			{
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.taskRef.get();
			} // if..
		} // if..

		return null;
	} // EoM

	/**
	 * Clears the hold and wakes every task waiting on lock.
	 */
	private void releaseLoaders()
	{
		synchronized (lock)
		{
			loadsHeld = false;
			if (!loadsHeld)
				lock.notifyAll();
		}
	} // EoM

	private void setPaused(boolean paused)
	{
		this.paused = paused;
		releaseLoaders();
	} // EoM

	// Builds the grid view
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_animal_grid, container, false);
		// The number of columns comes from GridUtils and also drives the cell size below.
		int numOfCols = GridUtils.getSpanCount(context);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(context, numOfCols);

		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setHasFixedSize(true);

		// A restored list comes from the saved state. Otherwise the database is queried.
		if (savedInstanceState != null)
		{
			this.adapter = new ImageAdapter(context);
			recyclerView.setAdapter(this.adapter);
			// Restore last state.
			items = savedInstanceState.getParcelableArrayList("state_key");
		}
		else
		{
			this.adapter = new ImageAdapter(context);
			recyclerView.setAdapter(this.adapter);
			// This cast works only if getAllAnimals returns an ArrayList at runtime.
			items = (ArrayList<QuizItem>) this.helper.getAllAnimals();
		}

		this.adapter.setItems(this.items);

		int newRowHeight = GridUtils.getImageSize(context, numOfCols);

		// When the row height changes, the shared row params, the decode target size and the bound
		// cells are all updated together.
		if (newRowHeight != this.adapter.rowHeight)
		{
			this.adapter.rowHeight = newRowHeight;
			this.adapter.rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.adapter.rowHeight);
			this.thumbHeight = this.thumbWidth = newRowHeight;
			this.adapter.notifyDataSetChanged();
		}

		return recyclerView;
	} // EoM

	/**
	 * Sets context and helper, which onCreateView needs.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FragmentActivity ctx = getActivity();
		this.context = getActivity();
		this.helper = new CartoonDatabaseHelper(ctx);

		// Get the intent
		if (savedInstanceState == null)
		{
			final Bundle b = getActivity().getIntent().getExtras();
		} // if..
	} // EoM

	// Save the dataset into the instance state
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the current list so the grid can be rebuilt without a database query.
		outState.putParcelableArrayList("state_key", items);
	}

	// Lets finished loads be shown again
	@Override
	public final void onResume()
	{
		super.onResume();
		setPaused(false);
	} // EoM

	// Releases held loads and discards the results of pending ones
	@Override
	public final void onPause()
	{
		super.onPause();
		releaseLoaders();
		// After this call, paused is set and waiting loads are released. Their results are then
		// dropped in onPostExecute.
		setPaused(true);
	} // EoM
} // EoC
