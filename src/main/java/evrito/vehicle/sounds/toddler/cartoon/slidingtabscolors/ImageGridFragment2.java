package evrito.vehicle.sounds.toddler.cartoon.slidingtabscolors;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.CartoonDatabaseHelper;
import evrito.vehicle.sounds.toddler.cartoon.common.NetworkChecker;
import evrito.vehicle.sounds.toddler.cartoon.common.QuizItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.List;

public final class ImageGridFragment2 extends Fragment implements AdapterView.OnItemClickListener {

    private final Object lock = new Object();
    private boolean loadPaused = false;
    private boolean stopped = false;
    private int thumbnailSize;
    private int thumbnailSpacing;
    private ImageAdapter imageAdapter;
    private LayoutInflater inflater;
    private Bitmap emptyBitmap;
    private int imageWidth;
    private int imageHeight;
    private CartoonDatabaseHelper databaseHelper;
    private QuizItem currentAnimal;
    private List<QuizItem> animals;
    private QuizItem selectedAnimal;
    private int animalCount = 0;
    private Context context;
    // audio
    private final static class PlayState {

        private PlayState() {}

        public static final int STOPPED = 1;
        public static final int PAUSED = 2;
        public static final int PLAYING = 3;

        private static final int[] VALUES = { STOPPED, PAUSED, PLAYING };
    }
    private int audioFocusState = PlayState.STOPPED;
    private AudioManager audioManager = null;
    private MediaPlayer mediaPlayer = null;
    private InterstitialAd interstitialAd;
    private int clickCount = 0;
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
		public final void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume playback
                    playSound();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // stop playback
                    stopSound();
                    break;
                
                // Pauses without releasing the player and keeps focus. A later AUDIOFOCUS_GAIN
                // calls playSound, which restarts the same player.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (mediaPlayer != null) {
                        // PAUSE playback, will be resumed later
                        mediaPlayer.pause();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void playSound() {
        // get audio focus
        if (audioFocusState != PlayState.PLAYING) {
            boolean result = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
                    .requestAudioFocus(audioFocusListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN));

            if (result)
                audioFocusState = PlayState.PLAYING;
        }

        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, selectedAnimal.animalSound);

            try {
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void stopSound() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // The player is released and cleared so that the next playSound builds a fresh one
            // from selectedAnimal.
            mediaPlayer.release();
            releaseAudioFocus();
            mediaPlayer = null;
        }
    }

    private void releaseAudioFocus() {
        // Focus is abandoned only if it was recorded as held. The state returns to STOPPED only
        // when the abandon succeeds.
        if (audioFocusState == PlayState.PLAYING) {
            boolean result = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
                    .abandonAudioFocus(audioFocusListener));

            if (result)
                audioFocusState = PlayState.STOPPED;
        }
    }

    /** Calculates the sample size for decoding a Bitmap close to the requested size. */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
	    int height = options.outHeight;
	    int width = options.outWidth;
	    int inSampleSize = 1;

	    // Only images larger than the request are sampled down. Smaller ones decode at full size
	    // with 1.
	    if (height > reqHeight || width > reqWidth) {
	
	        // Calculate ratios of height and width to requested height and
	        // width
	        int hWidth = width / 2;
	        int hHeight = height / 2;
	        // Halve until either half-dimension would fall to the requested size or below. For a
	        // 2000x1000 image and a 200x200 request, hHeight is 500 and hWidth is 1000, so the
	        // loop stops at 4 (125 is not above 200).
	        while ((hHeight / inSampleSize) > reqHeight && (hWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	
	        // This offers some additional logic in case the image has a strange
	        // aspect ratio. For example, a panorama may have a much larger
	        // width than height. In these cases the total pixels might still
	        // end up being too large to fit into the memory allowance. We can
	        // check that here and calculate the appropriate adjustment to
	        // inSampleSize to check again.
	        long totalPixels = width * height / inSampleSize;
	        // Anything more than 2x the requested pixels we'll sample down further
	        long totalReqPixelsCap = reqWidth * reqHeight * 2;
	        while (totalPixels > totalReqPixelsCap) {
	            inSampleSize *= 2;
	            totalPixels /= 2;
	        }
	    }
	    return inSampleSize;
    }

    /**
     * The actual AsyncTask that will asynchronously decode the Bitmaps.
     */
    private final class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        /**
         * Holds the drawable resource id passed to execute, not the grid position. getView
         * compares it against imageResId.
         */
        private int imageResId = 0;

        ImageLoadTask(ImageView imageView) {
            this.imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected final Bitmap doInBackground(Integer... params) {
            imageResId = params[0];

            // Wait if paused
            synchronized (lock) {
                // The cancelled check lets cancel(true) end the wait. The interrupt is swallowed
                // and the loop then sees isCancelled.
                while (loadPaused && !this.isCancelled()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            // Decode bitmap with inSampleSize set
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only outWidth/outHeight so the sample size can be chosen before
            // any pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), imageResId, options);
            // imageWidth and imageHeight are set from the column size before the adapter reports
            // any items, so a task never sees the initial zero.
            options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(context.getResources(), imageResId, options);
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            // A result that arrives after onPause() has set stopped, or after cancellation, is
            // discarded.
            if (isCancelled() || stopped) {
                bitmap = null;
            }
            if (bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final ImageLoadTask imageLoadTask = getImageLoadTask(imageView);
                // Change bitmap only if this process is still associated with it
                if (this == imageLoadTask) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /** A custom Drawable that will be attached to the imageView while the work is in progress. */
    static final class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the placeholder drawable does not keep a finished or cancelled task alive. The
         * task in turn holds the ImageView weakly.
         */
        final WeakReference<ImageLoadTask> taskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, ImageLoadTask imageLoadTask) {
            super(res, bitmap);
            taskReference = new WeakReference<>(imageLoadTask);
        }
    }

    private static ImageLoadTask getImageLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).taskReference.get();
            }
        }
        return null;
    }

    /** Lets waiting load tasks continue. */
    private void resumeLoading() {
        synchronized (lock) {
            this.loadPaused = false;
            if (!loadPaused) {
                lock.notifyAll();
            }
        }
    }

    /** Sets whether finished load tasks should drop their bitmaps, then wakes waiting tasks. */
    private void setStopped(boolean value) {
        this.stopped = value;
        resumeLoading();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.image_grid_fragment_face, container, false);
        animals = databaseHelper.getAllAnimals();
        databaseHelper.openReadableDatabase();
        Cursor cursor = databaseHelper.database.rawQuery("SELECT  * FROM animals", null);
        int count = cursor.getCount();
        databaseHelper.close();
        cursor.close();
        // getView indexes animals by this count, so the row count must not exceed animals.size().
        animalCount = count;
        
        imageAdapter = new ImageAdapter(context);
        final GridView gridView = view.findViewById(R.id.gridView);

        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(this);

        // resume loading once the grid is not flinging
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    resumeLoading();
                }
            }
        });

        // determine the number of columns once the grid has been laid out
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public final void onGlobalLayout() {
                if (0 == imageAdapter.columnCount) {

                    // determine number of columns according to image thumbnail size
                    final int columns = (int) Math.floor((gridView.getWidth() / (thumbnailSize + thumbnailSpacing)));

                    // Zero columns means the grid has no width yet, so the listener stays
                    // registered and retries on the next layout.
                    if (0 < columns) {
                     // compute size of each column to occupy all the available space
                        final int columnSize = gridView.getWidth() / columns - thumbnailSpacing;

                        imageAdapter.columnCount = columns;

                        if (columnSize != imageAdapter.itemHeight) {
                            imageAdapter.itemHeight = columnSize;
                            imageAdapter.itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageAdapter.itemHeight);
                            imageWidth = columnSize;
                            imageHeight = columnSize;
                            imageAdapter.notifyDataSetChanged();

                        }
                        
                        final boolean hasJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
                        if (hasJellyBean) {
                            // Old way is deprecated
                            gridView.getViewTreeObserver()
                              .removeOnGlobalLayoutListener(this);
                        } else {
                            // Needs to support older OS
                            gridView.getViewTreeObserver()
                              .removeGlobalOnLayoutListener(this);
                        } 
                    }
                }
            }
        });
        
        // initializing AdMob
        NetworkChecker network = new NetworkChecker(context);
        Boolean isInternetPresent = network.isNetworkAvailable();
        String adUnitId;

        if (isInternetPresent) {
        	interstitialAd = new InterstitialAd(context);
        	adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
            interstitialAd.setAdUnitId(adUnitId);

            // listener for interstitial
            interstitialAd.setAdListener(new AdListener() {
            @Override
	        public final void onAdClosed() {
                stopSound();
                getActivity().finish();
	        }});

            if(interstitialAd.isLoading() || interstitialAd.isLoaded()) {
               return view;
            } else {
              AdRequest.Builder builder = new AdRequest.Builder();
              builder.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID");
              AdRequest adRequest = builder.build();
              interstitialAd.loadAd(adRequest);
            }
        }       
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        context = getActivity();
        databaseHelper = new CartoonDatabaseHelper(context);
        
        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        
        // One placeholder bitmap is shared by every AsyncDrawable while its thumbnail loads.
        emptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);

        //audio
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The main adapter that backs the GridView. The number of columns in the
     * GridView is used to create a top row of empty views.
     */
    private final class ImageAdapter extends BaseAdapter {

        private final Context context;
        int itemHeight = 0;
        int columnCount = 0;
        LinearLayout.LayoutParams itemLayoutParams;

        ImageAdapter(Context context) {
            this.context = context;
            itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final int getCount() {
            // nothing is shown until the number of columns is known
            if (columnCount == 0) {
                return 0;
            }
            return animalCount + columnCount;
        }

        @Override
        public final Object getItem(int position) {
            return position < columnCount ? null	: 
            	(currentAnimal = animals.get(position - columnCount)).imageThumbnail;
        }

        @Override
        public final long getItemId(int position) {
            // Subtracting the spacer row makes the id equal to the index in animals, which
            // onItemClick relies on.
            return position < columnCount ? 0 : position - columnCount;
        }

        @Override
        public final int getViewTypeCount() {
            // Spacers (type 1) and thumbnails (type 0) must never be recycled into each other,
            // because getView casts a thumbnail's tag to ViewHolder.
            return 2;
        }

        @Override
        public final int getItemViewType(int position) {
            return (position < columnCount) ? 1 : 0;
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup container) {
            // First check if this is the top row
            if (position < columnCount) {
                if (null == convertView) {
                	// initialize
                    convertView = new View(context);
                }
                return convertView;
            }
            // Now handle the main ImageView thumbnails
            ImageView imageView;
            ViewHolder holder;
            if (null == convertView) {
                // if it's not recycled, instantiate and initialize
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.image_gridview_row, container, false);
                holder.imageView = convertView.findViewById(R.id.imageView1);
                // Set image scale type to center crop
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.imageView.setLayoutParams(itemLayoutParams);
                convertView.setTag(holder);
            } else {
                // Otherwise re-use the converted view
                holder = (ViewHolder) convertView.getTag();
            }
            imageView = holder.imageView;
            // Check the height matches our calculated column width
            if (imageView.getLayoutParams().height != itemHeight) {
                imageView.setLayoutParams(itemLayoutParams);
            }
            currentAnimal = animals.get(position - columnCount);

            // Finally load the image asynchronously into the ImageView, this also takes care of
            // setting a placeholder image while the background thread runs
            int imageResId = currentAnimal.imageThumbnail;
            final ImageLoadTask existingTask = getImageLoadTask(imageView);
            boolean executeTask = false;
            if (existingTask != null) {                
                // Same resource already loading into this view, so the running task is kept.
                if (existingTask.imageResId == imageResId) {                 
                    // The same image is already loading, so don't start a new task
                    executeTask = false;
                } else {                    
                    // Cancel the previous loading task
                    existingTask.cancel(true);
                    executeTask = true;
                }
            } else {
                executeTask = true;
            }
            if (executeTask) {            
            
	            final ImageLoadTask task = new ImageLoadTask(imageView);
	            final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), emptyBitmap, task);
	
	            imageView.setImageDrawable(asyncDrawable);
	            task.execute(imageResId);
            }
            return convertView;
        }

        final class ViewHolder {
            ImageView imageView;
        }
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	// Releasing the old player first makes playSound create a new one for the newly selected
    	// animal. An existing player would only be restarted with its old sound.
    	stopSound();
    	
    	clickCount++;
    	selectedAnimal = animals.get((int) id);
    	//audio
    	playSound();
    	
    	// Checked on clicks 15, 30, 45 and so on. interstitialAd stays null when no network was
    	// found while the view was created.
    	if ((clickCount % 15 == 0) && (interstitialAd != null)) {
    		if (interstitialAd.isLoaded()) {
            	interstitialAd.show();
    		} 
    	}
    }
    
    @Override
    public final void onResume() {
    	super.onResume();
    	// let finished load tasks show their bitmaps
    	setStopped(false);
    }
    
    @Override
    public final void onPause() {
    	super.onPause();
    	// Waiting tasks are woken so they can run to completion. Their bitmaps are then dropped
    	// because stopped is set next.
    	resumeLoading();
    	// load tasks finishing from now on drop their bitmaps
    	setStopped(true);
    }

    @Override
    public final void onDestroy() {
    	super.onDestroy();
    	// releases the last sound's player and its audio focus
    	stopSound();
    }
}
