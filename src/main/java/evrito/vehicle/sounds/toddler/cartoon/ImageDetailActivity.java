package evrito.vehicle.sounds.toddler.cartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import evrito.vehicle.sounds.toddler.cartoon.common.CartoonDatabaseHelper;
import evrito.vehicle.sounds.toddler.cartoon.common.LocaleWrapper;
import evrito.vehicle.sounds.toddler.cartoon.common.NetworkChecker;
import evrito.vehicle.sounds.toddler.cartoon.common.QuizItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ImageDetailActivity extends FragmentActivity implements TextToSpeech.OnInitListener, View.OnClickListener {
    // flag for pause status
    private boolean paused = false;
    // flag for waiting
    private boolean waiting = false;

    // this is ImageLoader lock.
    private final Object lock = new Object();
    private ViewPager pager;
    private ImageButton prevButton = null;
    private ImageButton nextButton = null;
    private ImageButton favoriteButton = null;
    private ImageButton secondLanguageButton = null;

    // variables for image loader
    private int reqHeight;
    private int reqWidth;
    Bitmap placeholderBitmap;
    private ProgressBar progressBar;

    private CartoonDatabaseHelper database;
    private int favoritesStatus = 0;
    public List<QuizItem> animalList;

    private QuizItem currentAnimal;
    private String speechText;
    private int currentPosition;

    private SharedPreferences.Editor mPrefsEditor;
    private SharedPreferences mPrefs;
    private boolean mSoundEnabled;
    private boolean mSpeakEnabled;

    // The language id of the content is on depending the locale
    private int languageId;

    private String secondLanguageCode;

    // Animation for the name
    private Animation shakeAnimation;

    private TextView nameText;
    private TextView secondNameText;

    // Toast
    private Toast toast;
    private int lastIndex;
    private Locale locale;

    // application context
    private Context appContext;

    // text to speech
    private TextToSpeech tts;
    private boolean ttsReady = false;

    /**
     * Counted on each page selection; back press shows the interstitial once this reaches 10.
     */
    private int pageVisits = 0;

    // for default sound layer
    private MediaPlayer mediaPlayer = null;

    /**
     * Last scroll state seen while on the first or last page.
     */
    private int scrollState;

    // for interstitial ads
    private InterstitialAd interstitialAd;

    // audio focus
    static final class AudioFocusState {
        public static final int STATE_IDLE = 1;
        public static final int STATE_STARTED = 2;
        public static final int STATE_FOCUS_HELD = 3;

        private static final int[] states = {STATE_IDLE, STATE_STARTED, STATE_FOCUS_HELD};

        protected AudioFocusState() {
        }
    }

    private int audioFocusState = AudioFocusState.STATE_IDLE;
    private Handler delayHandler;
    private Runnable delayedPlayRunnable;

    private AudioManager audioManager = null;

    // for default sound layer, slideshow
    private int itemCount = 0;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Written on the UI thread and read by the posted runnable, hence volatile.
     */
    private volatile boolean slideShowRunning = true;
    private Integer counter = 1;
    private ToggleButton slideshowToggle;
    private ProgressTimerTask mProgressAsyncTask = null;

    private void startProgress(int duration) {
        this.progressBar.setMax(duration);
        // counter is shared with the timer's background thread and restarts from 0 on every start.
        counter = 0;
        this.progressBar.setProgress(counter);
        this.mHandler = new Handler();
        this.mRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked again when the post runs, because stopSlideShow may have run after it
                // was queued.
                if (slideShowRunning == false) {
                    return;
                }
                onClick(ImageDetailActivity.this.nextButton);
            }
        };
        mProgressAsyncTask = new ProgressTimerTask();
        mProgressAsyncTask.execute(duration);
    }

    // for lock
    private ToggleButton lockToggle;

    /**
     * Matched in onActivityResult to recognise the country selection result.
     */
    private final int countryRequestCode = 67;

    // for toast
    private void showToast(String message) {
        // The previous toast is cancelled, so quick taps replace the message instead of queueing
        // several.
        if (toast != null) {
            toast.cancel();
        }
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                findViewById(R.id.toast_layout_root));

        TextView text = layout.findViewById(R.id.text);
        text.setText(message);

        toast = new Toast(appContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    // Listens to the page changes of the pager
    private final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        // This method will be invoked when a new page becomes selected.
        @Override
        public void onPageSelected(int position) {
            stopPlayback();

            // The running timer is cancelled before a new one starts below. Otherwise two timers
            // could each advance the page.
            if (slideshowToggle.isChecked()) {
                stopSlideShow();
            }

            currentPosition = position;
            currentAnimal = animalList.get(position);

            updateButtons();

            nameText.setText(currentAnimal.animalName);
            nameText.startAnimation(shakeAnimation);

            speechText = getResources().getString(currentAnimal.animalName);
            secondNameText.setText(getLocalizedString(getApplicationContext(), currentAnimal.animalName, secondLanguageCode));
            playCurrentAudio();
            pageVisits += 1;

            // for default sound layer, slide show
            if (slideshowToggle.isChecked()) {
                slideShowRunning = true;
                // Duration is in 100 ms ticks, longer when more audio is played: both 10 s, speech
                // 5 s, sound 8 s, neither 4 s. The same table is repeated in the shuffle and
                // slideshow listeners.
                int duration = 0;
                if (mSpeakEnabled && mSoundEnabled) {
                    duration = 100;
                } else if (mSpeakEnabled) {
                    duration = 50;
                } else if (mSoundEnabled) {
                    duration = 80;
                } else {
                    duration = 40;
                }
                startProgress(duration);
            }
        }

        // Invoked while the current page scroll state changes.
        @Override
        public void onPageScrollStateChanged(int state) {
            int currentItem = pager.getCurrentItem();

            // Scroll states are tracked only on the first or last page. A drag that settles back
            // to idle there without leaving the page jumps to the opposite end.
            if (currentItem == lastIndex || currentItem == 0) {
                int previousState = scrollState;

                scrollState = state;
                // The change from dragging to idle is the one that triggers the wrap; other
                // transitions only update scrollState.
                if (previousState == ViewPager.SCROLL_STATE_DRAGGING && scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    pager.setCurrentItem((currentItem == 0) ? lastIndex : 0);
                }
            }
        }
    }

    /**
     * Loads a sampled down bitmap from the resources in the background
     */
    final class BitmapLoaderTask extends
            AsyncTask<Integer, Void, Bitmap> {

        int resId = 0;
        private final WeakReference<ImageView> imageViewRef;

        BitmapLoaderTask(ImageView imageView) {
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        private Bitmap decodeBitmap(Integer... params) {

            // params[0] is passed to decodeResource as a drawable resource id.
            resId = params[0];

            // Loaders block here while waiting is set. Cancelling the task also releases them once
            // they are woken by notifyAll in setPaused.
            synchronized (ImageDetailActivity.this.lock) {
                while (waiting && !isCancelled()) {

                    try {
                        lock.wait();
                    } catch (InterruptedException ignore) {
                    }
                }
            }

            Resources res = getResources();

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // sample size is known before the real decode.
            BitmapFactory.decodeResource(res, resId, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth,
                    reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeResource(res, resId, options);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {

            return decodeBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A finished bitmap is dropped if the task was cancelled or the activity is paused.
            if (isCancelled() || paused) {
                bitmap = null;
            }

            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final BitmapLoaderTask bitmapLoaderTask = getBitmapLoaderTask(imageView);

                // The bitmap is applied only if the view's drawable still points at this task. A
                // view that has since been given another load keeps that result instead.
                if (this == bitmapLoaderTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Pause all the background image loader task
     *
     * @param pause - the pause flag status
     */
    private void setPaused(boolean pause) {
        // Waiting is cleared and loaders blocked on the lock are woken on both pause and resume.
        paused = pause;

        synchronized (lock) {
            waiting = false;
            if (!waiting) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Calculate the sample size for decoding a bitmap to the requested
     * width and height.
     *
     * @param options   An image option choices
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return The inSampleSize value, a power of 2
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Worked example: a 2000x1500 image with a 540x540 request. Halves are 1000x750; 750/1 >
        // 540 gives 2, then 750/2 = 375 stops the loop. The result is a power of two, never below
        // 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).

            long totalPixels = width * height / inSampleSize;

            // Anything more than 2x the requested pixels we'll sample down
            // further
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Continuing the example: total is 2000*1500/2 = 1,500,000 and the cap is 540*540*2 =
            // 583,200. The loop doubles to 4 (750,000), then 8 (375,000), so the result is 8.
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_detail_pager_new);

        // store the current app context to retrieve resources
        appContext = getApplicationContext();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mSpeakEnabled = mPrefs.getBoolean("speakStatus", true);
        mSoundEnabled = mPrefs.getBoolean("soundStatus", true);

        // get the country code for the view from settings
        String country = mPrefs.getString(getResources()
                        .getString(R.string.custom_language_key),
                Locale.getDefault().getLanguage());

        // get the country code for the second language
        secondLanguageCode = mPrefs.getString(getResources().getString(R.string.custom_second_language_key),
                Locale.getDefault().getLanguage());

        // create a Locale with the selected country code
        locale = new Locale(country);

        // The default content language is English (1).
        switch (country) {
            // Only these ten codes map to their own content; any other code falls back to 1. The
            // ids are used as language_id in loadAnimals.
            case "en":
                languageId = 1;
                break;
            case "tr":
                languageId = 2;
                break;
            case "es":
                languageId = 3;
                break;
            case "fr":
                languageId = 4;
                break;
            case "pt":
                languageId = 5;
                break;
            case "de":
                languageId = 6;
                break;
            case "ru":
                languageId = 7;
                break;
            case "ja":
                languageId = 8;
                break;
            case "ko":
                languageId = 9;
                break;
            case "ar":
                languageId = 10;
                break;
            default:
                languageId = 1;
        }

        // Fetch screen height and width, to use as our max size when loading
        // images as this activity runs full screen
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;
        final int width = displayMetrics.widthPixels;

        // For this sample we'll use half of the longest width to resize our
        // photos
        final int longestSide = (height > width ? height : width);

        // Just use a fixed square image for now.
        reqWidth = longestSide / 2;
        // Both request sides are half the longest screen side. On a 1080x1920 screen that is
        // 960x960.
        reqHeight = longestSide / 2;

        // default image if needed
        placeholderBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.empty_photo);

        final Intent intent = getIntent();

        // check the activity is from Favorites Activity
        // or from Main Activity
        // 0 is the default status. It means the Main Activity
        // 1 means Favorites Activity
        favoritesStatus = intent.getIntExtra("favorites_status", 0);

        database = new CartoonDatabaseHelper(this);
        // Must run before the adapter is built, because itemCount sets the page count.
        loadAnimals();

        // Instantiate and setup the ViewPager
        final ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), itemCount);

        // With an empty list this becomes -1, which the wrap-around check in the scroll listener
        // then never matches at index 0.
        lastIndex = itemCount - 1;
        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        final int pageMargin = (int) getResources().getDimension(R.dimen.horizontal_page_margin);
        pager.setPageMargin(pageMargin);
        // Keeps two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);

        pager.addOnPageChangeListener(new PageChangeListener());
        // Listener is used to get the current page

        // hide the status bar
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        nameText = findViewById(R.id.txt_animal_names);
        secondNameText = findViewById(R.id.txt_animal_names2);

        // configure the text to speech

        tts = new TextToSpeech(this, this);

        // changing the fonts
        final Typeface typeface = ResourcesCompat.getFont(appContext,
                R.font.luckiest_guy);
        nameText.setTypeface(typeface);
        nameText.setTextSize(28);
        nameText.setTextScaleX(1.2f);

        secondNameText.setTypeface(typeface);
        secondNameText.setTextSize(28);
        secondNameText.setTextScaleX(1.2f);

        shakeAnimation = AnimationUtils.loadAnimation(this,
                R.anim.incorrect_shake);

        // repeat the shake animation 3 times
        shakeAnimation.setRepeatCount(3);

        // favorite button
        favoriteButton = findViewById(R.id.imgbtn_favorite);
        favoriteButton.setOnClickListener(favoriteClickListener);

        secondLanguageButton = findViewById(R.id.imgbtn_second_language);
        secondLanguageButton.setOnClickListener(secondLanguageClickListener);

        // sound toggle
        final ToggleButton toggle = findViewById(R.id.toggle_sound);
        toggle.setOnCheckedChangeListener(soundCheckListener);

        // previous button
        prevButton = findViewById(R.id.imageButton_3);
        prevButton.setOnClickListener(this);

        // next button
        nextButton = findViewById(R.id.imageButton_4);
        nextButton.setOnClickListener(this);

        // shuffle
        final ToggleButton listToggle = findViewById(R.id.toggle_shuffle);
        listToggle.setOnCheckedChangeListener(shuffleCheckListener);

        // slide show
        slideshowToggle = findViewById(R.id.toggle_slideshow);
        slideshowToggle.setOnCheckedChangeListener(slideshowCheckListener);

        lockToggle = findViewById(R.id.toggle_lock);
        lockToggle.setOnCheckedChangeListener(lockCheckListener);

        final ToggleButton speakToggle = findViewById(R.id.toggle_speak);
        speakToggle.setOnCheckedChangeListener(speakCheckListener);

        progressBar = findViewById(R.id.progressBar1);

        // initialize audio manager to manage the media player
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // check and set the media toggled buttons status
        if (mSoundEnabled)
            toggle.setChecked(true);
        // The listeners are already attached, so checking a toggle here also runs its listener.
        // That writes the preference again and shows a toast at startup.
        if (mSpeakEnabled)
            speakToggle.setChecked(true);

        // Without a start index the screen opens at the first vehicle. The value is used as both an
        // animalList index and a pager position.
        final int newImageIndex = intent.getIntExtra("extra_image", 0);

        // set the position according to the current animal
        if (newImageIndex != -1) {

            currentAnimal = animalList.get(newImageIndex);

            pager.setCurrentItem(newImageIndex);

            speechText = getResources().getString(currentAnimal.animalName);
            nameText.setText(currentAnimal.animalName);
            nameText.startAnimation(shakeAnimation);
            secondNameText.setText(getLocalizedString(this, currentAnimal.animalName, secondLanguageCode));
        }

        // Reads currentAnimal.favoritesStatus, so currentAnimal must be assigned before this call.
        updateButtons();

        final Handler handler = new Handler();
        final int delay = 500; // 0.5 seconds
        // Audio starts half a second after creation rather than inside onCreate.
        handler.postDelayed(new Runnable() {
            public void run() {
                playCurrentAudio();
            }
        }, delay);

        // ads
        final Boolean showAds = new NetworkChecker(this).isNetworkAvailable();
        if (showAds) {
            MobileAds.initialize(this, getString(R.string.app_id));

            final AdView adView = findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // Prepare the interstitial ad
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Closes the activity from the ad listener.
                    finish();
                }
            });

            if (!interstitialAd.isLoading()) {
                if (!interstitialAd.isLoaded()) {
                    final AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
                    interstitialAd.loadAd(interstitialRequest);
                }
            }
        }
    }

    /**
     * The click listener for the favorite button
     */
    private final View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 0 is for no favorite
            if (currentAnimal.favoritesStatus == 0) {
                // 1 is for favorite
                database.setFavoriteStatus(currentAnimal.animalId, 1);
                // The database is written first, then the in-memory animal, so the list and the
                // stored value stay equal for later pages.
                currentAnimal.favoritesStatus = 1;
                favoriteButton.setImageResource(R.drawable.ic_favorites_on_192_new);
                showToast(appContext.getResources().getString(R.string.add_favr));
            } else {
                database.setFavoriteStatus(currentAnimal.animalId, 0);
                currentAnimal.favoritesStatus = 0;
                favoriteButton.setImageResource(R.drawable.ic_favorites_off_192);
                showToast(appContext.getResources().getString(R.string.remove_favr));
            }
        }
    };

    /**
     * The click listener for the second language button
     */
    private final View.OnClickListener secondLanguageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 0 means off and 1 means on; the same preference is read in updateButtons.
            final int secondLanguageStatus = mPrefs.getInt("second_language_status", 0);

            // 0 is for second language off
            if (secondLanguageStatus == 0) {
                final Intent intent = new Intent(getApplicationContext(), CountrycodeActivity.class);
                // The second language is switched on only in onActivityResult, once a code comes
                // back with RESULT_OK.
                startActivityForResult(intent, countryRequestCode);
            } else {
                // 1 for second language on
                mPrefsEditor = mPrefs.edit();
                mPrefsEditor.putInt("second_language_status", 0);
                mPrefsEditor.apply();
                secondLanguageButton.setImageResource(R.drawable.ic_secondlanguage_on_192);
                secondNameText.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The check change listener for the sound
     */
    private final CompoundButton.OnCheckedChangeListener soundCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mPrefsEditor = mPrefs.edit();

            if (isChecked) {
                mPrefsEditor.putBoolean("soundStatus", true);
                mPrefsEditor.apply();
                mSoundEnabled = true;
                showToast(appContext.getResources().getString(R.string.volume_up));
            } else {
                stopPlayback();
                mPrefsEditor.putBoolean("soundStatus", false);
                mPrefsEditor.apply();
                mSoundEnabled = false;
                showToast(appContext.getResources().getString(R.string.volume_off));
            }
        }
    };

    /**
     * The check change listener for the shuffle
     */
    private final CompoundButton.OnCheckedChangeListener shuffleCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {

                stopPlayback();
                if (mProgressAsyncTask != null)
                    mProgressAsyncTask.cancel(true);
                Collections.shuffle(animalList);
                pager.getAdapter().notifyDataSetChanged();

                // refresh properties with random animal
                currentAnimal = animalList.get(currentPosition);
                nameText.setText(currentAnimal.animalName);
                secondNameText.setText(getLocalizedString(getApplicationContext(), currentAnimal.animalName, secondLanguageCode));

                speechText = getResources().getString(currentAnimal.animalName);

                showToast(appContext.getResources().getString(R.string.random_on));

                if (slideshowToggle.isChecked()) {
                    slideShowRunning = true;
                    int duration = 0;
                    if (mSpeakEnabled && mSoundEnabled) {
                        duration = 100;
                    } else if (mSpeakEnabled) {
                        duration = 50;
                    } else if (mSoundEnabled) {
                        duration = 80;
                    } else {
                        duration = 40;
                    }
                    startProgress(duration);
                }
            } else {
                if (mProgressAsyncTask != null)
                    mProgressAsyncTask.cancel(true);
                stopPlayback();
                if (animalList != null)
                    animalList.clear();
                // Turning shuffle off reloads the list from the database, which restores the
                // stored order. The reloaded list can be shorter (favourites removed meanwhile), so
                // the page count follows it and the pager moves back onto the last page.
                loadAnimals();
                lastIndex = itemCount - 1;
                ((ImagePagerAdapter) pager.getAdapter()).pageCount = itemCount;
                pager.getAdapter().notifyDataSetChanged();
                currentAnimal = animalList.get(currentPosition);
                nameText.setText(currentAnimal.animalName);
                secondNameText.setText(getLocalizedString(getApplicationContext(), currentAnimal.animalName, secondLanguageCode));

                speechText = getResources().getString(currentAnimal.animalName);
                showToast(appContext.getResources().getString(R.string.random_off));

                if (slideshowToggle.isChecked()) {
                    slideShowRunning = true;
                    int duration = 0;
                    if (mSpeakEnabled && mSoundEnabled) {
                        duration = 100;
                    } else if (mSpeakEnabled) {
                        duration = 50;
                    } else if (mSoundEnabled) {
                        duration = 80;
                    } else {
                        duration = 40;
                    }
                    startProgress(duration);
                }
            }
        }
    };

    /**
     * For default sound layer
     * <p/>
     * The check change listener for the slide show
     */
    private final CompoundButton.OnCheckedChangeListener slideshowCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // for slideshow
                slideShowRunning = true;

                int duration = 0;
                if (mSpeakEnabled && mSoundEnabled) {
                    duration = 100;
                } else if (mSpeakEnabled) {
                    duration = 50;
                } else if (mSoundEnabled) {
                    duration = 80;
                } else {
                    duration = 40;
                }
                startProgress(duration);
                showToast(appContext.getResources().getString(R.string.slideshow_on));
            } else {
                stopPlayback();
                stopSlideShow();
                showToast(appContext.getResources().getString(R.string.slideshow_off));
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener lockCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // locked
                showToast(appContext.getResources().getString(R.string.screenlock_on));
            } else {
                showToast(appContext.getResources().getString(R.string.screenlock_off));
            }
        }
    };

    /**
     * The check change listener for the speak
     */
    private final CompoundButton.OnCheckedChangeListener speakCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mPrefsEditor = mPrefs.edit();
            if (isChecked) {
                // Same key that onCreate reads.
                mPrefsEditor.putBoolean("speakStatus", true);
                mPrefsEditor.apply();
                mSpeakEnabled = true;
                showToast(appContext.getResources().getString(R.string.speak_on));
            } else {
                stopPlayback();
                mPrefsEditor.putBoolean("speakStatus", false);
                mPrefsEditor.apply();
                mSpeakEnabled = false;
                showToast(appContext.getResources().getString(R.string.speak_off));
            }
        }
    };

    /**
     * Screen lock feature
     */
    @Override
    public void onBackPressed() {
        // While the lock toggle is on, back only shows a warning and playback keeps running.
        if (lockToggle.isChecked()) {
            showToast(appContext.getResources().getString(R.string.screenlock_warning));
        } else {
            stopPlayback();

            stopSlideShow();

            // show the interstitial ad after at least 10 page changes
            if (pageVisits >= 10 && interstitialAd != null) {
                // When the interstitial is shown, back is not forwarded. The listener set in
                // onCreate calls finish() from its callback.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    private final class ProgressTimerTask extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            // Counts from the reset value 0 up to and including the duration, at one tick per 100
            // ms. For example, duration 100 gives 101 ticks, about 10 s, before the next page; 40
            // gives about 4 s.
            while (counter <= params[0] && !isCancelled()) {
                // councurrently update the progress
                publishProgress(counter);
                try {
                    // cancel(true) interrupts this sleep. The exception is swallowed and the loop
                    // then ends on isCancelled().
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                counter++;
            }
            return null;
        }

        // We are calling the task onProgressUpdate to change the progress live
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // AsyncTask skips onPostExecute for a cancelled task, so cancelling the timer also
            // stops the slide from advancing. The runnable checks slideShowRunning again as a
            // second guard.
            mHandler.post(mRunnable);
        }
    }

    /**
     * Holds its loader weakly, so the placeholder drawable never keeps a finished task reachable.
     */
    static final class TaskBitmapDrawable extends BitmapDrawable {
        final WeakReference<BitmapLoaderTask> taskRef;

        TaskBitmapDrawable(Resources res, Bitmap bitmap,
                           BitmapLoaderTask task) {
            super(res, bitmap);
            this.taskRef = new WeakReference<BitmapLoaderTask>(task);
        }
    }

    /**
     * Returns null for a null view, for a drawable of another type, or once the task has been
     * collected.
     */
    static BitmapLoaderTask getBitmapLoaderTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();

            if (drawable instanceof TaskBitmapDrawable) {
                final TaskBitmapDrawable taskDrawable = (TaskBitmapDrawable) drawable;
                return taskDrawable.taskRef.get();
            }
        }
        return null;
    }

    public static void cancelBitmapLoad(ImageView imageView) {
        final BitmapLoaderTask bitmapLoaderTask = getBitmapLoaderTask(imageView);

        if (bitmapLoaderTask != null) {
            bitmapLoaderTask.cancel(true);
        }
    }

    /**
     * Initialize Text To Speech
     */
    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {

            // Ready only on successful init with a usable locale; playCurrentAudio checks this
            // before speaking.
            final int result = tts.setLanguage(locale);

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                ttsReady = false;
            } else {
                ttsReady = true;
            }

        }
    }

    private void requestAudioFocus() {
        // A second request while focus is held is a no-op. The state changes only when the request
        // is granted.
        if (audioFocusState == AudioFocusState.STATE_FOCUS_HELD) {
            return;
        }

        final int result = audioManager.requestAudioFocus(audioFocusListener,
                // use the music stream.
                AudioManager.STREAM_MUSIC,
                // request permanent focus
                AudioManager.AUDIOFOCUS_GAIN);

        // If the request is refused, state stays idle and playback still proceeds.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = AudioFocusState.STATE_FOCUS_HELD;
        }
    }

    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Permanent loss releases the player.
                    stopPlayback();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Transient loss only pauses and keeps the player, so the next start resumes
                    // it. Nothing restarts playback on regain.
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        abandonAudioFocus();
                    }
                    break;
            }
        }
    };

    private void abandonAudioFocus() {
        if (audioFocusState != AudioFocusState.STATE_FOCUS_HELD) {
            return;
        }

        final int result = audioManager.abandonAudioFocus(audioFocusListener);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = AudioFocusState.STATE_IDLE;

        }
    }

    /**
     * Play the sound of the current animal
     */
    private void playSound() {
        requestAudioFocus();
        // The player is created lazily. If one already exists, start resumes whatever resource it
        // holds, for example one paused by a transient focus loss.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, currentAnimal.animalSound);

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

    /**
     * Play the selected audio file for both default sound layer and custom ones
     * <p/>
     * When both speech and sound are on, the name is spoken first and the sound follows.
     */
    public final void playCurrentAudio() {
        // for both
        if (mSpeakEnabled && mSoundEnabled) {
            // A langAvailability other than 0 means a recorded voice resource is played; 0 falls back
            // to text to speech.
            if (currentAnimal.langAvailability != 0) {
                requestAudioFocus();
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(this,
                            currentAnimal.speaks);

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The voice player is released and nulled first, so playSound builds a
                            // new player from animalSound. Without this, playSound would restart
                            // the voice player instead.
                            stopPlayback();
                            playSound();
                        }

                    });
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

            } else {
                // Speech is skipped when the engine failed to start, the locale is unsupported or
                // the text is empty. The delayed sound is still scheduled.
                if (speechText != null && speechText.length() > 0 && ttsReady) {
                    tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
                }

                delayHandler = new Handler();
                delayedPlayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        playSound();
                    }
                };
                // The sound follows the spoken name after a fixed 2 seconds, whatever the speech
                // length. stopPlayback removes this pending callback, so a page change cancels it.
                delayHandler.postDelayed(delayedPlayRunnable, 2000);
            }
            // for soundLayer
        } else if (mSoundEnabled) {
            playSound();
            // for speaker
            // for text to speech
        } else if (mSpeakEnabled) {
            if (currentAnimal.langAvailability != 0) {
                requestAudioFocus();
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(this,
                            currentAnimal.speaks);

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
            } else {
                if (speechText != null && speechText.length() > 0 && ttsReady) {
                    tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        }

    }

    /**
     * Stop the audio file playback for both default sound layer and custom ones
     */
    public final void stopPlayback() {
        // Order: stop, release, give up focus, then null the field so the next play creates a
        // fresh player. With nothing playing, calling this again does nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            abandonAudioFocus();
            mediaPlayer = null;
        }

        // Drops the pending sound scheduled after speech.
        if (delayHandler != null) {
            delayHandler.removeCallbacks(delayedPlayRunnable);
            delayHandler = null;
        }
    }

    /**
     * Load the animal object from db into list
     * <p/>
     * Examine the request state whether it is request for user's favorites or not
     */
    private void loadAnimals() {
        final String sqlQuery;

        // Status 1 loads favourites, anything else loads the current language's list. The count
        // query below must use the same filter, so the page count matches the list size.
        if (favoritesStatus == 1) {
            animalList = database.getFavoriteAnimals(favoritesStatus);
            sqlQuery = "SELECT  * FROM animals WHERE favorites_status=" + favoritesStatus;
        } else {
            animalList = database.getAnimalsByLanguage(languageId);
            sqlQuery = "SELECT  * FROM animals A  INNER JOIN animals_languages AL ON A.animal_id= AL.animal_id WHERE AL.language_id="
                    + languageId;
        }

        // get number of animals and favorite items
        database.openReadableDatabase();
        // The row count becomes itemCount, and through it the adapter's page count and lastIndex.
        Cursor cursor = database.database.rawQuery(sqlQuery, null);
        int rowsCount = cursor.getCount();
        database.close();
        cursor.close();
        itemCount = rowsCount;
    }

    /**
     * The page count is set when the adapter is constructed and again when the list is reloaded.
     */
    static final class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private int pageCount;

        ImagePagerAdapter(FragmentManager fm, int count) {
            super(fm);
            pageCount = count;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment for the page position given.
            return ImageDetailFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE; // the pages are recreated when the data set changes
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen stops audio and the slideshow timer.
        stopPlayback();

        stopSlideShow();
    }

    /**
     * Stops the slide show and progress
     */
    private void stopSlideShow() {
        // Cleared before the callbacks are removed, so a runnable already running returns without
        // advancing.
        slideShowRunning = false;

        if (this.mHandler != null) {
            this.mHandler.removeCallbacks(this.mRunnable);
            mHandler = null;
        }
        if (mProgressAsyncTask != null) {
            mProgressAsyncTask.cancel(true);
        }
        progressBar.setProgress(0);
    }

    /**
     * Update the buttons status
     */
    private void updateButtons() {

        // if the animal is favorite
        if (currentAnimal.favoritesStatus == 1) {
            favoriteButton.setImageResource(R.drawable.ic_favorites_on_192_new);
        } else {

            favoriteButton.setImageResource(R.drawable.ic_favorites_off_192);
        }

        // check if the second language is on or off
        final int secondLanguageStatus = mPrefs.getInt("second_language_status", 0);

        if (secondLanguageStatus == 1) {
            secondLanguageButton.setImageResource(R.drawable.ic_secondlanguage_off_192);

            secondNameText.setVisibility(View.VISIBLE);
        } else {
            secondLanguageButton.setImageResource(R.drawable.ic_secondlanguage_on_192);

            secondNameText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Get the string resource localized for the given language code
     */
    private static String getLocalizedString(Context context, int resId, String languageCode) {
        // From API 17 a configuration context gives the second language's string without changing
        // this activity's resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // create a new config for the specified locale
            final Configuration conf = new Configuration(context.getResources().getConfiguration());
            conf.setLocale(new Locale(languageCode));

            // create a new context from the base context with the modified config.
            // this new ctx will be giving resources corresponding to new config.
            final Context ctx = context.createConfigurationContext(conf);
            // return the localized resource.
            return ctx.getResources().getString(resId);
        } else {
            final Resources resources = context.getResources();
            final AssetManager assetManager = resources.getAssets();
            final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            final Configuration configuration = new Configuration(resources.getConfiguration());
            final Locale toChangeLocale = new Locale(languageCode);
            final Locale defaultLocale = Locale.getDefault();
            Locale.setDefault(toChangeLocale);
            configuration.locale = toChangeLocale;
            final Resources updatedResources = new Resources(assetManager, displayMetrics, configuration);
            final String value = updatedResources.getString(resId);
            // reverting
            new Resources(assetManager, displayMetrics, resources.getConfiguration());
            Locale.setDefault(defaultLocale);
            return value;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result comes from Country Code Selection Activity
        if (requestCode == countryRequestCode && resultCode == Activity.RESULT_OK) {

            // The chosen code is saved with status 1, so updateButtons shows the second label on
            // later pages.
            this.secondLanguageCode = data.getStringExtra("countrycode");

            mPrefsEditor = mPrefs.edit();
            mPrefsEditor.putInt("second_language_status", 1);
            mPrefsEditor.putString(getResources().getString(R.string.custom_second_language_key), secondLanguageCode);
            mPrefsEditor.apply();

            secondLanguageButton.setImageResource(R.drawable.ic_secondlanguage_off_192);

            secondNameText.setVisibility(View.VISIBLE);

            secondNameText.setText(getLocalizedString(this, currentAnimal.animalName, secondLanguageCode));
        } else if (requestCode == 1) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                tts = new TextToSpeech(this, this);
            } else {
                // no data - install it now
                final Intent installIntent = new Intent();
                installIntent
                        .setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // close the text to speech engine
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused loaders discard their bitmaps; the flag is cleared again in onResume.
        setPaused(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setPaused(false);
    }

    /**
     * Handle the navigation buttons
     * <p/>
     * The pager wraps around at both ends
     *
     * @param v : The View object
     */
    @Override
    public void onClick(View v) {
        if (v == prevButton) {

            final int pagerPosition = pager.getCurrentItem();
            final int pagerCount = pager.getAdapter().getCount();
            // Wraps at both ends: with 20 pages, previous from 0 goes to 19 and next from 19 goes
            // to 0.
            final int newPos = pagerPosition - 1;
            // wrap around
            if (newPos < 0) {
                pager.setCurrentItem(pagerCount - 1); // last item
            } else {
                pager.setCurrentItem(newPos);
            }
        }

        if (v == nextButton) {
            final int pagerPosition = pager.getCurrentItem();
            final int pagerCount = pager.getAdapter().getCount();
            final int newPos = pagerPosition + 1;
            // wrap around
            if (newPos >= pagerCount) {
                pager.setCurrentItem(0); // first item
            } else {
                pager.setCurrentItem(newPos);
            }
        }
    }
}
