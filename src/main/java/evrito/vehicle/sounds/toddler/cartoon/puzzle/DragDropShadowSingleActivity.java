/*
 * Runs a toddler matching game in which a vehicle picture is dragged onto whichever of three
 * shadow slots matches it. startNewGame draws 15 distinct item indices into roundQueue, and
 * showNextRound takes three at a time: the middle one becomes the draggable vehicle and all three,
 * shuffled, become shadows tagged with their vehicle image ids. DragEventListener compares tags on
 * each drop and plays a clip from soundResIds through the shared mediaPlayer and audioFocusState.
 * After five correct drops it shows an interstitial ad, or confetti and a retry button. Sound is
 * gated by a stored preference that the sound button toggles and onResume rereads.
 */
package evrito.vehicle.sounds.toddler.cartoon.puzzle;

import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.IntTriple;
import evrito.vehicle.sounds.toddler.cartoon.common.NetworkChecker;
import evrito.vehicle.sounds.toddler.cartoon.common.VehicleImageIds;

import com.b.a.a.f;
import com.b.a.d;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class DragDropShadowSingleActivity extends AppCompatActivity
{
    /**
     * The indices picked below are 1 (song_winner_2) for a finished game, 3 (song_wrong_2) for a
     * mismatch, 5 (song_correct_2) for a match and 6 (song_dragging_1) when a drag starts; 0, 2
     * and 4 are never selected in this class.
     */
    private static final Integer[] soundResIds = {R.raw.song_winner_1, R.raw.song_winner_2,
	    R.raw.song_wrong_1, R.raw.song_wrong_2, R.raw.song_correct_1,
	    R.raw.song_correct_2, R.raw.song_dragging_1};

    /**
     * Handles focus changes for the one shared player. A permanent loss releases the player and
     * focus through stopSound, while a regain resumes the existing player or, when it is null,
     * creates one from the current soundIndex.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

	@Override
	public final void onAudioFocusChange(final int focusChange)
	{
	    switch (focusChange) {
	    case AudioManager.AUDIOFOCUS_GAIN:

		// Focus is requested again only when the recorded state is not FOCUSED, which keeps
		// audioFocusState in step with what the AudioManager last granted.
		if (audioFocusState != AudioFocusState.FOCUSED) {
		    if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
			    .requestAudioFocus(audioFocusListener,
				    AudioManager.STREAM_MUSIC,
				    AudioManager.AUDIOFOCUS_GAIN)) {
			audioFocusState = AudioFocusState.FOCUSED;
		    }
		}

		if (mediaPlayer == null) {
		    mediaPlayer = MediaPlayer.create(appContext,
			    soundResIds[soundIndex]);

		    try {
			mediaPlayer.start();
		    } catch (IllegalArgumentException e) {
			e.printStackTrace();
		    } catch (IllegalStateException e) {
			e.printStackTrace();
		    }

		}
		else {
		    try {
			mediaPlayer.start();
		    } catch (IllegalArgumentException e) {
			e.printStackTrace();
		    } catch (IllegalStateException e) {
			e.printStackTrace();
		    }
		}
		break;

	    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		// Focus is kept (not abandoned as pauseSound does), so the regain is delivered here.
		if (mediaPlayer != null) {
		    mediaPlayer.pause();
		}
		break;

	    case AudioManager.AUDIOFOCUS_LOSS:
		stopSound();
		break;
	    }
	}
    };

    /**
     * The application context.
     */
    private Context appContext;
    private AudioManager audioManager = null;
    /**
     * Holds the result of the last request or abandon; each play path checks it, so a new request
     * is made only while it is not FOCUSED.
     */
    private int audioFocusState = AudioFocusState.UNFOCUSED;
    /**
     * Index into soundResIds of the clip to play; it is set before each play and is also read by
     * the focus listener when focus comes back.
     */
    private int soundIndex;
    private ImageButton soundButton = null;

    /**
     * Only one clip plays at a time: the drag, drop and win paths call stopSound first, which
     * releases and nulls this field, so their null branch normally creates a fresh player.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * Toggles the sound setting, stores it and stops the current sound.
     */
    private final View.OnClickListener soundToggleListener = new View.OnClickListener() {
	@Override
	public final void onClick(final View v)
	{
	    // The flag is stored under transition_sound, the same key onCreate and onResume read, so
	    // the choice outlives the activity; stopSound at the end silences any playing clip
	    // whichever way the toggle went.
	    final SharedPreferences.Editor editor = prefs.edit();

	    if (soundEnabled == true) {
		soundEnabled = false;
		editor.putBoolean("transition_sound", false);
		editor.apply();
		soundButton.setImageResource(R.drawable.ic_sounds_off);
	    }
	    else {
		soundEnabled = true;
		editor.putBoolean("transition_sound", true);
		editor.apply();
		soundButton.setImageResource(R.drawable.ic_sounds_on);
	    }

	    stopSound();
	}
    };

    /**
     * Indicates if the sound is turned on or off.
     */
    private boolean soundEnabled;

    private SharedPreferences prefs;

    /**
     * The three slots show shadows and accept drops, dragSource shows the vehicle to drag, and
     * retryButton appears only once a game is finished.
     */
    private ImageButton slotButton1, slotButton2, slotButton3, dragSource,
	    retryButton;

    /**
     * Particle system shown while touching the screen.
     */
    private d particleSystem;

    /**
     * Confetti view.
     */
    private KonfettiView konfettiView;

    private Handler handler;

    /**
     * roundQueue holds the item indices still unused this game; currentRound is scratch space for
     * the three indices of the round being laid out.
     */
    private List<Integer> roundQueue, currentRound;

    /**
     * Entry i pairs index i (first) with a vehicle image (second) and its shadow (third);
     * showNextRound uses first as an index back into this list, so list position and first must
     * stay equal.
     */
    private List<IntTriple> items;
    private Random random;

    /**
     * correctAnswers counts matched drops in the current game and runs from 0 to 5.
     */
    private int itemCount, correctAnswers;

    /**
     * Stays null when no network was found in onCreate, which is why the win check tests it for
     * null.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
	// Call up to the super class's onCreate(Bundle) method
	super.onCreate(savedInstanceState);

	// Load the main layout.
	setContentView(R.layout.dragdrop_shadow_multi_single);
	// Get a reference to the application context.
	appContext = getApplicationContext();

	// load default shared preferences
	prefs = PreferenceManager.getDefaultSharedPreferences(this);
	// by default sound playback is enabled
	soundEnabled = prefs.getBoolean("transition_sound", true);

	// Initializing the Google Mobile Ads SDK with an AdMob App ID.
	MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));

	// Must be set before any sound plays, since each play path requests focus through it.
	audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

	// Set up the sound toggle button.
	soundButton = findViewById(R.id.imageButtonSound);
	soundButton.setOnClickListener(soundToggleListener);
	updateSoundButton();

	findViewById(R.id.imageButtonHome)
		.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v)
		    {
			onBackPressed();
		    }
		});

	slotButton1 = findViewById(R.id.imageButton1);
	slotButton1.setPadding(25, 25, 25, 25);
	// Each slot gets its own listener instance, but the listener keeps no per-slot state; the drop
	// handler reads the target slot from its view argument.
	slotButton1.setOnDragListener(new DragEventListener());
	slotButton2 = findViewById(R.id.imageButton2);
	slotButton2.setPadding(25, 25, 25, 25);
	slotButton2.setOnDragListener(new DragEventListener());
	slotButton3 = findViewById(R.id.imageButton3);
	slotButton3.setPadding(25, 25, 25, 25);
	slotButton3.setOnDragListener(new DragEventListener());

	dragSource = findViewById(R.id.imageButton5);
	dragSource.setPadding(25, 25, 25, 25);
	dragSource.setOnTouchListener(new DragStartListener());

	retryButton = findViewById(R.id.imageButtonReTry);
	retryButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v)
	    {
		retryButton.setVisibility(View.INVISIBLE);
		/* Start a new game! */
		startNewGame();
	    }
	});

	random = new Random();

	handler = new Handler();
	roundQueue = new ArrayList<Integer>();
	currentRound = new ArrayList<Integer>();
	items = new ArrayList<IntTriple>();
	// The loop reads shadowImages[i] for every vehicle index, so shadowImages must be at least as
	// long as vehicleImages.
	itemCount = VehicleImageIds.vehicleImages.length;
	for (int i = 0; i < itemCount; ++i) {
	    IntTriple item = new IntTriple();

	    item.first = i;
	    item.second = VehicleImageIds.vehicleImages[i];
	    item.third = VehicleImageIds.shadowImages[i];
	    items.add(item);
	}

	// On recreation the game goes on from the saved answer count with a new round; a finished game
	// (5) starts anew.
	if (null != savedInstanceState) {
	    startNewGame();
	    // This runs after startNewGame because that resets the count to 0; a saved 3 stays 3, so
	    // two more matches finish the game.
	    correctAnswers = savedInstanceState.getInt("correct_answers", 0) % 5;
	}
	else {
	    /* Start a new game! */
	    startNewGame();
	}

	/* Check if there is an internet connection */
	NetworkChecker checker = new NetworkChecker(getApplicationContext());
	// The result is a Boolean object, so it is checked for null before it is unboxed.
	Boolean isNetworkAvailable = checker.isNetworkAvailable();

	if (null != isNetworkAvailable && true == isNetworkAvailable) {
	    AdView adView = this.findViewById(R.id.adView);
	    adView.setVisibility(View.VISIBLE);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);

	    // Create the InterstitialAd and set it up.
	    interstitialAd = new InterstitialAd(this);
	    interstitialAd
		    .setAdUnitId(getString(R.string.interstitial_ad_unit_id));
	    // Once the player closes the interstitial, the same celebration as the no-ad branch runs
	    // (winner clip, confetti, retry button after 4000 ms), and then the next ad is preloaded.
	    interstitialAd.setAdListener(new AdListener() {
		@Override
		public final void onAdClosed()
		{
		    stopSound();
		    soundIndex = 1;

		    if (true == soundEnabled) {
			if (audioFocusState != AudioFocusState.FOCUSED) {
			    if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
				    .requestAudioFocus(audioFocusListener,
					    AudioManager.STREAM_MUSIC,
					    AudioManager.AUDIOFOCUS_GAIN)) {
				audioFocusState = AudioFocusState.FOCUSED;
			    }
			}

			if (mediaPlayer == null) {
			    mediaPlayer = MediaPlayer.create(appContext,
				    soundResIds[soundIndex]);

			    try {
				mediaPlayer.start();
			    } catch (IllegalArgumentException e) {
				e.printStackTrace();
			    } catch (IllegalStateException e) {
				e.printStackTrace();
			    }

			}
			else {
			    try {
				mediaPlayer.start();
			    } catch (IllegalArgumentException e) {
				e.printStackTrace();
			    } catch (IllegalStateException e) {
				e.printStackTrace();
			    }
			}
		    }

		    // streamFor emits 300 particles per second for 5000 ms along a line just above the top
		    // edge, reaching 50 px past each side; the retry button appears at 4000 ms, before the
		    // stream ends.
		    konfettiView.build()
			    .addColors(new int[] {Color.YELLOW, Color.GREEN, Color.MAGENTA})
			    .setDirection(0.0, 359.0).setSpeed(1f, 5f).setFadeOutEnabled(true)
			    .setTimeToLive(2000L)
			    .addShapes(new Shape[] {
				    Shape.RECT,
				    Shape.CIRCLE})
			    .addSizes(new Size[] {new Size(12, 6f)})
			    .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f).streamFor(300, 5000L);
		    handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
			    retryButton.setVisibility(View.VISIBLE);
			}
		    }, 4000);

		    loadInterstitialAd();
		}
	    });

	    loadInterstitialAd();
	}

	// Looking this up last is enough, because it is used only from the ad callback and the drop
	// handler, which both run after onCreate returns.
	konfettiView = findViewById(R.id.viewKonfetti);
    }

    /**
     * Skips the request while one is in progress or an ad is already loaded, so the repeat call
     * from onAdClosed never starts a second load. It is called only after interstitialAd has been
     * created.
     */
    private void loadInterstitialAd()
    {
	if (false == interstitialAd.isLoading() && false == interstitialAd.isLoaded()) {
	    final AdRequest adRequest = new AdRequest.Builder()
		    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
	    interstitialAd.loadAd(adRequest);
	}
    }

    /**
     * onCreate and onResume both call this, so the icon always follows the stored flag.
     */
    private void updateSoundButton()
    {
	if (soundEnabled == true) {
	    soundButton.setImageResource(R.drawable.ic_sounds_on);
	}
	else {
	    soundButton.setImageResource(R.drawable.ic_sounds_off);
	}
    }

    /**
     * Fills roundQueue with 15 distinct indices by drawing at random and skipping repeats, which
     * is enough for five rounds of three. The counter advances only on a new index, so at least 15
     * items are required or the loop never ends; drawing duplicates only makes it loop longer.
     */
    private void startNewGame()
    {
	correctAnswers = 0;
	roundQueue.clear();

	for (int i = 1; i <= 15;) {
	    Integer selectedImageId = items.get(random.nextInt(itemCount)).first;
	    if (false == roundQueue.contains(selectedImageId)) {
		roundQueue.add(selectedImageId);
		++i;
	    }
	}

	showNextRound();
    }

    /**
     * Consumes three indices from roundQueue. The second is the target, shown as the draggable
     * vehicle, and the other two are distractors. Each slot receives one shadow and that item's
     * vehicle id as its tag, so the target's slot carries the same tag as dragSource. Rounds
     * advance only on a correct drop, so five correct drops use up all 15 indices.
     */
    private void showNextRound()
    {
	Integer selectedImageId, imageId;

	currentRound.clear();

	/* First distractor image */
	selectedImageId = roundQueue.remove(0);
	currentRound.add(selectedImageId);

	/* Target image */
	selectedImageId = roundQueue.remove(0);
	imageId = items.get(selectedImageId).second;
	dragSource.setImageResource(imageId);
	dragSource.setTag(imageId);
	dragSource.setVisibility(View.VISIBLE);
	currentRound.add(selectedImageId);

	/* Second distractor image */
	selectedImageId = roundQueue.remove(0);
	currentRound.add(selectedImageId);

	// Shuffling places the target shadow in a random slot; without it the target would always land
	// in the middle slot.
	Collections.shuffle(currentRound);

	/* Fill slot imagebuttons with images randomly */
	selectedImageId = currentRound.remove(0);
	imageId = items.get(selectedImageId).third;
	int vehicleImageId = items.get(selectedImageId).second;
	slotButton1.setImageResource(imageId);
	slotButton1.setTag(vehicleImageId);
	slotButton1.setVisibility(View.VISIBLE);

	selectedImageId = currentRound.remove(0);
	imageId = items.get(selectedImageId).third;
	vehicleImageId = items.get(selectedImageId).second;
	slotButton2.setImageResource(imageId);
	slotButton2.setTag(vehicleImageId);
	slotButton2.setVisibility(View.VISIBLE);

	selectedImageId = currentRound.remove(0);
	imageId = items.get(selectedImageId).third;
	vehicleImageId = items.get(selectedImageId).second;
	slotButton3.setImageResource(imageId);
	slotButton3.setTag(vehicleImageId);
	slotButton3.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy()
    {
	stopSound();
	super.onDestroy();
    }

    @Override
    public void onPause()
    {
	super.onPause();
	// Pauses the clip and gives up focus; onResume does not restart it, so a paused clip stays
	// paused until the next play path stops and replaces it.
	pauseSound();
    }

    @Override
    public void onResume()
    {
	super.onResume();
	// The preference is reread so that the flag and the icon match the stored value each time the
	// activity returns to the foreground.
	soundEnabled = prefs.getBoolean("transition_sound", true);
	updateSoundButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
	// Always call the superclass so it can save the view hierarchy state
	super.onSaveInstanceState(outState);

	// Only the answer count is saved; onCreate draws fresh rounds on recreation.
	outState.putInt("correct_answers", correctAnswers);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
	// ACTION_DOWN builds a new instance of d for every touch, and MOVE and UP act on the instance
	// created by the most recent DOWN.
	switch (event.getAction()) {
	case MotionEvent.ACTION_DOWN:
	    particleSystem = new d(this, 100,
		    R.drawable.star, 800L);
	    particleSystem.a();
	    particleSystem.a(0.05f, 0.10f);
	    particleSystem.b();
	    particleSystem.a(200L, new AccelerateInterpolator());

	    // Start the particle system at the touch position.
	    particleSystem.b((int) event.getX(), (int) event.getY());
	    break;
	case MotionEvent.ACTION_MOVE:
	    particleSystem.a((int) event.getX(), (int) event.getY());
	    break;
	case MotionEvent.ACTION_UP:
	    particleSystem.c();
	    break;
	}
	return true;
    }

    private final class DragStartListener implements View.OnTouchListener
    {
	@Override
	public final boolean onTouch(final View v, final MotionEvent event)
	{
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
		// The source view is passed as the local state, which the drop handler reads back to
		// compare tags; the clip data is empty because nothing reads it.
		v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), v, 0);
		return true;
	    }
	    // Any other action returns false, so it is not consumed here.
	    return false;
	}
    }

    private final class DragEventListener implements View.OnDragListener
    {
	@Override
	public final boolean onDrag(final View v, DragEvent event)
	{
	    int action = event.getAction();
	    switch (action) {
	    // Every view with a drag listener receives this event, so all three slots run it; each one
	    // calls stopSound first, which leaves only the last slot's dragging clip playing.
	    case DragEvent.ACTION_DRAG_STARTED:
		stopSound();
		soundIndex = 6;

		if (true == soundEnabled) {
		    if (audioFocusState != AudioFocusState.FOCUSED) {
			if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
				.requestAudioFocus(audioFocusListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN)) {
			    audioFocusState = AudioFocusState.FOCUSED;
			}
		    }

		    if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(appContext,
				soundResIds[soundIndex]);

			try {
			    mediaPlayer.start();
			} catch (IllegalArgumentException e) {
			    e.printStackTrace();
			} catch (IllegalStateException e) {
			    e.printStackTrace();
			}

		    }
		    else {
			try {
			    mediaPlayer.start();
			} catch (IllegalArgumentException e) {
			    e.printStackTrace();
			} catch (IllegalStateException e) {
			    e.printStackTrace();
			}
		    }
		}

		break;
	    // ENTERED and every unlisted action just break and reach the final return true.
	    case DragEvent.ACTION_DRAG_ENTERED:
	    default:
		break;
	    case DragEvent.ACTION_DROP:
		stopSound();

		ImageButton src, dst;
		View dragView = (View) event.getLocalState();

		// The source is shown again whatever the outcome, and the correct branch hides it
		// afterwards.
		dragView.setVisibility(View.VISIBLE);
		dst = (ImageButton) v;
		src = (ImageButton) dragView;

		Integer dstTag = (Integer) dst.getTag();
		Integer srcTag = (Integer) src.getTag();

		// Both tags hold vehicle image resource ids. The drag source is tagged in showNextRound and
		// each slot is tagged with the vehicle id of the shadow it shows, so equal tags mean the
		// shadow matches the dragged vehicle.
		if ((null != dstTag)
			&& (null != srcTag)) {

		    // For example, a source tagged with vehicle A dropped on a slot tagged B gives a
		    // nonzero compareTo, so the wrong clip (index 3) plays and the source shakes; dropping
		    // it on the slot tagged A runs the else branch.
		    if (0 != dstTag
			    .compareTo(srcTag)) {
			soundIndex = 3;

			if (true == soundEnabled) {
			    if (audioFocusState != AudioFocusState.FOCUSED) {
				if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
					.requestAudioFocus(audioFocusListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN)) {
				    audioFocusState = AudioFocusState.FOCUSED;
				}
			    }

			    if (mediaPlayer == null) {
				mediaPlayer = MediaPlayer.create(appContext,
					soundResIds[soundIndex]);

				try {
				    mediaPlayer.start();
				} catch (IllegalArgumentException e) {
				    e.printStackTrace();
				} catch (IllegalStateException e) {
				    e.printStackTrace();
				}

			    }
			    else {
				try {
				    mediaPlayer.start();
				} catch (IllegalArgumentException e) {
				    e.printStackTrace();
				} catch (IllegalStateException e) {
				    e.printStackTrace();
				}
			    }
			}

			// The shake is applied to the view found by the dragged source's id.
			Animation shake = AnimationUtils.loadAnimation(
				getApplicationContext(),
				R.anim.incorrect_shake);

			//@formatter:off

			DragDropShadowSingleActivity.this
				.findViewById(src.getId())
				.startAnimation(shake);
			//@formatter:on

			return true;
		    }
		    else {
			soundIndex = 5;

			if (true == soundEnabled) {
			    if (audioFocusState != AudioFocusState.FOCUSED) {
				if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
					.requestAudioFocus(audioFocusListener,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN)) {
				    audioFocusState = AudioFocusState.FOCUSED;
				}
			    }

			    if (mediaPlayer == null) {
				mediaPlayer = MediaPlayer.create(appContext,
					soundResIds[soundIndex]);

				try {
				    mediaPlayer.start();
				} catch (IllegalArgumentException e) {
				    e.printStackTrace();
				} catch (IllegalStateException e) {
				    e.printStackTrace();
				}

			    }
			    else {
				try {
				    mediaPlayer.start();
				} catch (IllegalArgumentException e) {
				    e.printStackTrace();
				} catch (IllegalStateException e) {
				    e.printStackTrace();
				}
			    }
			}

			// The count rises before the win check below, so the fifth match ends the game in this
			// same drop.
			correctAnswers++;
			// srcTag is the vehicle image id, so the matched slot now shows the vehicle in place
			// of its shadow.
			dst.setImageResource(srcTag);

			d cv = new d(DragDropShadowSingleActivity.this,
				10, R.drawable.star, 2000L);
			cv.c.add(new f(-0.1f * cv.d_3, 0.1f
				* cv.d_3, -0.1f * cv.d_3,
				0.02f * cv.d_3));
			d configured = cv.a(3e-06f);
			configured.c
				.add(new com.b.a.a.c());
			configured.c
				.add(new com.b.a.a.d(120f, 120f));
			d animated = configured
				.a(2000L, new LinearInterpolator());
			com.b.a.b.c effect = new com.b.a.b.c();
			animated.b.add(effect);
			animated.a(dst, 10);

			//@formatter:off

			DragDropShadowSingleActivity.this
				.findViewById(src.getId())
				.setVisibility(View.INVISIBLE);
			//@formatter:on

			/*
			 * After the fifth correct answer show the interstitial
			 * if it is loaded, otherwise celebrate and offer a
			 * retry.
			 */
			if (5 == correctAnswers) {
			    //@formatter:off

			    if ((null != interstitialAd)
				    && (interstitialAd
					    .isLoaded() == true)) {
				// The celebration is not started here, because the ad's onAdClosed callback runs
				// it after the ad is dismissed.
				interstitialAd.show();
			    }
			    else {
				// With no ready ad the celebration starts at once; stopSound cuts off the correct
				// clip started above so that the winner clip (index 1) replaces it.
				stopSound();
				soundIndex = 1;

				if (true == soundEnabled) {
				    if (audioFocusState != AudioFocusState.FOCUSED) {
					if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
						.requestAudioFocus(audioFocusListener,
							AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN)) {
					    audioFocusState = AudioFocusState.FOCUSED;
					}
				    }

				    if (mediaPlayer == null) {
					mediaPlayer = MediaPlayer.create(appContext,
						soundResIds[soundIndex]);

					try {
					    mediaPlayer.start();
					} catch (IllegalArgumentException e) {
					    e.printStackTrace();
					} catch (IllegalStateException e) {
					    e.printStackTrace();
					}

				    }
				    else {
					try {
					    mediaPlayer.start();
					} catch (IllegalArgumentException e) {
					    e.printStackTrace();
					} catch (IllegalStateException e) {
					    e.printStackTrace();
					}
				    }
				}

				konfettiView.build()
					.addColors(new int[] {Color.YELLOW, Color.GREEN, Color.MAGENTA})
				    	.setDirection(0.0, 359.0).setSpeed(1f, 5f).setFadeOutEnabled(true)
					.setTimeToLive(2000L)
					.addShapes(new Shape[] {
						Shape.RECT,
						Shape.CIRCLE})
					.addSizes(new Size[] {new Size(12, 6f)})
					.setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f).streamFor(300, 5000L);
				handler.postDelayed(new Runnable() {
				    @Override
				    public void run()
				    {
					retryButton.setVisibility(View.VISIBLE);
				    }
				}, 4000);
			    }

			    //@formatter:on
			}
			else {
			    // With fewer than five matches, the next round is laid out after 2500 ms, which
			    // leaves time for the correct clip and effect while the matched slot shows the
			    // vehicle.
			    handler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
				    //@formatter:off

				    showNextRound();
				    //@formatter:on
				}
			    }, 2500);
			}

			return true;
		    }
		}

		// A drop where either view has no tag is still reported as handled, with no sound and no
		// change to the score.
		return true;
	    }
	    // Returning true for every action, including ACTION_DRAG_STARTED, keeps each slot
	    // receiving the rest of the drag's events and marks drops as handled.
	    return true;
	}
    }

    /**
     * This class contains the three possible audio focus states.
     */
    static final class AudioFocusState
    {

	/**
	 * The audio focus hasn't been granted.
	 */
	public static final int UNFOCUSED = 1;

	/**
	 * The audio focus has been ducked.
	 */
	public static final int DUCKED = 2;

	/**
	 * The audio focus has been granted.
	 */
	public static final int FOCUSED = 3;

	private static final int[] ALL_STATES = {UNFOCUSED, DUCKED, FOCUSED};

	/**
	 * This class only defines the possible states and therefore there is
	 * no need for an instance.
	 */
	protected AudioFocusState()
	{
	}
    }

    /**
     * Releases the player and focus and nulls the field, so the next play path creates a fresh
     * player; a second call does nothing.
     */
    private void stopSound()
    {
	if (mediaPlayer != null) {
	    mediaPlayer.stop();
	    mediaPlayer.release();
	    releaseAudioFocus();
	    mediaPlayer = null;
	}
    }

    /**
     * Keeps the player so it can still be started again, but gives up focus.
     */
    private void pauseSound()
    {
	if (mediaPlayer != null) {
	    mediaPlayer.pause();
	    releaseAudioFocus();
	}
    }

    /**
     * Releases the audio focus, but only if it has been already granted.
     */
    private void releaseAudioFocus()
    {
	// If the abandon is not granted, the state stays FOCUSED, so later play paths skip their focus
	// request.
	if (audioFocusState == AudioFocusState.FOCUSED) {
	    if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
		    .abandonAudioFocus(audioFocusListener)) {
		audioFocusState = AudioFocusState.UNFOCUSED;
	    }
	}
    }
}
