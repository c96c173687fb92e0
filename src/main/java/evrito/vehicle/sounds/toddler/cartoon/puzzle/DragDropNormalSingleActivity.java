/*
 * Runs a toddler matching game in which the child drags one vehicle picture onto whichever of
 * three slots shows the same picture. onCreate builds the item list, wires the listeners and
 * starts a game. startNewGame draws 15 distinct item indices, and each call to showNextQuestion
 * consumes three of them, so five rounds use them all. DropListener compares the resource-id tags
 * of the slot and the dragged picture, plays a sound and counts correct matches. After the fifth
 * match it shows an interstitial ad, or goes straight to the confetti and retry button. One
 * MediaPlayer and one audio-focus state are shared by the drop handler, the focus listener, the ad
 * listener and the lifecycle methods.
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
import android.widget.ImageButton;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.IntTriple;
import evrito.vehicle.sounds.toddler.cartoon.common.NetworkChecker;
import evrito.vehicle.sounds.toddler.cartoon.common.VehicleImageIds;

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

public class DragDropNormalSingleActivity extends AppCompatActivity {

    /**
     * Indexed by soundIndex: 1 is the win tune, 3 the wrong-drop tune, 5 the correct-drop tune and
     * 6 the dragging tune.
     */
    private static final Integer SOUND_RES_IDS[] = {R.raw.song_winner_1,
                                                    R.raw.song_winner_2,
                                                    R.raw.song_wrong_1,
                                                    R.raw.song_wrong_2,
                                                    R.raw.song_correct_1,
                                                    R.raw.song_correct_2,
                                                    R.raw.song_dragging_1
                                                   };

    private Context appContext;
    private SharedPreferences prefs;

    private KonfettiView konfettiView = null;
    /**
     * Set on each ACTION_DOWN in onTouchEvent and reused by the MOVE and UP events of the same
     * gesture.
     */
    private d starEmitter = null;

    /* Media Player related variables */
    private boolean soundEnabled; // Initialized in onCreate

    /**
     * Reacts to focus changes for the shared mediaPlayer. It is also the listener passed to every
     * requestAudioFocus and abandonAudioFocus call here, so all of those calls refer to the same
     * registration.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public final void onAudioFocusChange(final int change /* [in] The type of focus change. */) {
            switch (change) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Focus is requested again only when it is not already held, and FOCUSED is
                // recorded only when the request is granted; playback below starts either way.
                if (audioFocusState != AudioFocusState.FOCUSED && (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                                                                                                       audioFocusListener, AudioManager.STREAM_MUSIC,
                                                                                                       AudioManager.AUDIOFOCUS_GAIN))) {
                    audioFocusState = AudioFocusState.FOCUSED;
                }
                // After stopSound the player is null, so a new one is built for whatever
                // soundIndex was chosen last; after a transient pause the existing player simply
                // resumes.
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(appContext, SOUND_RES_IDS[soundIndex]);
                }
                // Failures of start() of these two exception types are printed and swallowed.
                try { mediaPlayer.start(); } catch (final IllegalArgumentException e) { e.printStackTrace(); } catch (final IllegalStateException e) {
                    e.printStackTrace();
                }
                return;
            // Permanent loss releases the player and abandons focus through stopSound.
            case AudioManager.AUDIOFOCUS_LOSS:
                stopSound();
                return;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Focus is kept (not abandoned as pauseSound does), so the regain is delivered here.
                if (mediaPlayer != null) { mediaPlayer.pause(); }
                return;
            // Ducking is ignored, so playback keeps its volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            default:
                return;
            }
        }
    };

    // Sound related variables
    private AudioManager audioManager = null;

    private ImageButton soundButton = null;
    /**
     * Index into SOUND_RES_IDS of the clip that the next created player loads; it must be set
     * before mediaPlayer is recreated.
     */
    private int soundIndex; // Start from 0

    /**
     * Holds an AudioFocusState constant and is checked before each request and abandon, so focus
     * is requested only when not held and abandoned only when held.
     */
    private int audioFocusState = AudioFocusState.IDLE;

    /**
     * Single player shared by all sounds; null means nothing is prepared, and stopSound returns it
     * to null.
     */
    private MediaPlayer mediaPlayer = null;


    // Game related variables
    private int itemCount;
    /**
     * Correct matches in the current game, from 0 to 5; reaching 5 ends the game.
     */
    private int correctCount;
    private ImageButton slot1, slot2, slot3;
    /**
     * Its tag is the image resource id of the correct answer, which is compared against the slot
     * tags on drop.
     */
    private ImageButton dragSource;
    private ImageButton retryButton;

    private Random random;
    private Handler handler;

    /**
     * Item indices still to be shown in this game; startNewGame fills it with 15, and each
     * showNextQuestion takes three from the front.
     */
    private List<Integer> remainingIds;
    /**
     * Scratch list holding the three indices of one round, shuffled so that the correct one lands
     * in a random slot.
     */
    private List<Integer> questionIds;
    /**
     * One entry per vehicle; first is the entry's own index, so an index from remainingIds is also
     * its position here, and second is its image resource.
     */
    private List<IntTriple> items;

    // Google Ads related variables
    private InterstitialAd interstitialAd;

    /**
     * Int constants for audioFocusState; the code here moves that field between IDLE and FOCUSED.
     */
    static final class AudioFocusState {
        public static final int IDLE         = 1;
        public static final int PAUSED       = 2;
        public static final int FOCUSED      = 3;
        private static final int VALUES[] = {IDLE, PAUSED, FOCUSED};
    }

    /**
     * Attached only to dragSource.
     */
    private final class DragStarter implements View.OnTouchListener {
        @Override
        public final boolean onTouch(final View view, final MotionEvent touchEvent) {
            if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) { // Start Drag
                // The view itself is passed as local state, which DropListener reads back with
                // getLocalState to learn which view was dropped; the clip data is empty because
                // nothing reads it.
                view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), view, 0);
                // Consuming ACTION_DOWN starts the drag at once; other actions return false and
                // pass through.
                return true;
            }
            return false;
        }
    }


    /**
     * One instance per slot; each drag event arrives at the listener of the slot view it concerns.
     */
    private final class DropListener implements View.OnDragListener {
        @Override
        public final boolean onDrag(final View targetView, final DragEvent dragEvent) {
            final int action = dragEvent.getAction();
            // Returning true from ACTION_DRAG_STARTED makes the platform send this view the later
            // drop event, so result must stay true.
            boolean result = true;
            switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Any clip still playing is released first, so that soundIndex 6 is loaded fresh
                // below instead of the old clip being replayed.
                stopSound();

                soundIndex = 6;

                if (soundEnabled) {
                    // Same focus-and-play sequence as in the focus listener; it repeats in each
                    // branch below with a different soundIndex.
                    if (audioFocusState != AudioFocusState.FOCUSED && (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                                                                                                           audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN))) {
                        audioFocusState = AudioFocusState.FOCUSED;
                    }
                    if (mediaPlayer == null) {
                        mediaPlayer = MediaPlayer.create(appContext, SOUND_RES_IDS[soundIndex]);
                    }
                    try { mediaPlayer.start(); } catch (final IllegalArgumentException e) { e.printStackTrace(); } catch (final IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case DragEvent.ACTION_DROP:
                // Stops the dragging sound before the result sound starts.
                stopSound();

                // restore the hidden image
                final View draggedView = (View) dragEvent.getLocalState();
                draggedView.setVisibility(View.VISIBLE);

                // get tags of dropped item and target
                final ImageButton target = (ImageButton) targetView; // to image target
                final ImageButton source = (ImageButton) draggedView; // To image drop

                final Integer targetId  = (Integer) target.getTag();
                final Integer droppedId = (Integer) source.getTag();

                // Both tags are Integer resource ids set in showNextQuestion; if either view has
                // no tag, scoring is skipped.
                if (targetId != null && droppedId != null) {
                    // Check images
                    if (targetId.compareTo(droppedId) == 0) {
                        soundIndex = 5;
                        if (soundEnabled) {
                            if (audioFocusState != AudioFocusState.FOCUSED && (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                                                                                                                   audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN))) {
                                audioFocusState = AudioFocusState.FOCUSED;
                            }
                            if (mediaPlayer == null) {
                                mediaPlayer = MediaPlayer.create(appContext, SOUND_RES_IDS[soundIndex]);
                            }
                            try { mediaPlayer.start(); } catch (final IllegalArgumentException e) { e.printStackTrace(); } catch (final IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                        // Counted once per correct drop; the draggable is hidden below until
                        // showNextQuestion shows it again.
                        ++correctCount;

                        // Set target bitmap
                        target.setImageResource(droppedId);

                        // Star burst on the matched target
                        final d starEffect = new d(DragDropNormalSingleActivity.this,
                                                   1000,
                                                   R.drawable.star_white_border,
                                                   800L);
                        starEffect.a();
                        starEffect.a(0.1f, 0.25f);
                        starEffect.a(0.0001f);
                        starEffect.b();
                        starEffect.a(1600L, new AccelerateInterpolator());
                        starEffect.a(target, 1000);

                        // Hide drag item
                        findViewById(source.getId()).setVisibility(View.INVISIBLE);

                        // Five correct rounds end the game, and 5 rounds times 3 ids per round
                        // equals the 15 ids drawn in startNewGame.
                        if (correctCount == 5) {
                            // Show interstitial ad if it is loaded:
                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else {
                                stopSound();
                                soundIndex = 1;
                                if (soundEnabled) {
                                    if (audioFocusState != AudioFocusState.FOCUSED && (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus( // Returns AudioManager.AUDIOFOCUS_REQUEST_FAILED or AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                                                                                                                           audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN))) {
                                        audioFocusState = AudioFocusState.FOCUSED;
                                    }
                                    if (mediaPlayer == null) {
                                        mediaPlayer = MediaPlayer.create(appContext, SOUND_RES_IDS[soundIndex]);
                                    }
                                    try { mediaPlayer.start(); } catch (final IllegalArgumentException e) { e.printStackTrace(); } catch (final IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Show the konfetti
                                konfettiView.build().addColors(new int[] { Color.YELLOW, Color.GREEN, Color.MAGENTA })
                                             .setDirection(0.0, 359.0).setSpeed(1f, 5f).setFadeOutEnabled(true).setTimeToLive(2000L)
                                             .addShapes(new Shape[]{ Shape.RECT, Shape.CIRCLE })
                                             .addSizes(new Size[]{ new Size(12, 6.0f) })
                                             .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f).streamFor(300, 5000L);
                                // The retry button appears after 4 seconds; its click calls
                                // startNewGame, which resets correctCount.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() { // Show re-try button
                                        retryButton.setVisibility(View.VISIBLE);
                                    }
                                }, 4000);
                            }
                        } else {
                            // The 2.5 second delay lets the correct sound and the star effect play
                            // before the slots are replaced.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showNextQuestion();
                                }
                            }, 2500);
                        }
                    } else {
                        // A wrong drop leaves the count and the round unchanged, so the child can
                        // try again.
                        soundIndex = 3;
                        if (soundEnabled) {
                            if (audioFocusState != AudioFocusState.FOCUSED && (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                                                                                                                   audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN))) {
                                audioFocusState = AudioFocusState.FOCUSED;
                            }
                            if (mediaPlayer == null) {
                                mediaPlayer = MediaPlayer.create(appContext, SOUND_RES_IDS[soundIndex]);
                            }
                            try { mediaPlayer.start(); } catch (final IllegalArgumentException e) { e.printStackTrace(); } catch (final IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                        // Shakes the dragged picture to mark the mismatch.
                        final Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.incorrect_shake);
                        final View shakeView = findViewById(source.getId());
                        shakeView.startAnimation(shakeAnimation);
                        result = true;
                    }
                }
                break;
            default:
                break;
            }
            return result;
        }
    }

    /**
     * Shows the icon matching soundEnabled; it is called on create and on each resume after the
     * preference is re-read.
     */
    private void updateSoundButton() {
        if (soundEnabled) {
            soundButton.setImageResource(R.drawable.ic_sounds_on);
        } else {
            soundButton.setImageResource(R.drawable.ic_sounds_off);
        }
    }

    /**
     * Flips soundEnabled and persists it under "transition_sound", the key that onCreate and
     * onResume read. It then stops any sound so the change takes effect at once.
     */
    private final View.OnClickListener soundToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(final View clickedView) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (soundEnabled) { // Currently enabled, then put it OFF
                soundEnabled = false;
                editor.putBoolean("transition_sound", false);
                editor.apply();
                soundButton.setImageResource(R.drawable.ic_sounds_off);
            } else { // Currently disabled, put it ON
                soundEnabled = true;
                editor.putBoolean("transition_sound", true);
                editor.apply();
                soundButton.setImageResource(R.drawable.ic_sounds_on);
            }
            // Also runs when sound is switched on, which just ends any clip still playing.
            stopSound();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dragdrop_normal_single);

        appContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to on when no value is stored.
        soundEnabled = prefs.getBoolean("transition_sound", true); // Get last status

        // Runs before any ad view or interstitial is created further down.
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        soundButton = findViewById(R.id.imageButtonSound);
        soundButton.setOnClickListener(soundToggleListener);

        updateSoundButton();

        // Go back
        final ImageButton homeButton = findViewById(R.id.imageButtonHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                onBackPressed();
            }
        });

        slot1 = findViewById(R.id.imageButton1); // Match
        // Every game button gets the same 25 px padding.
        slot1.setPadding(25, 25, 25, 25);
        slot1.setOnDragListener(new DropListener());

        slot2 = findViewById(R.id.imageButton2);
        slot2.setPadding(25, 25, 25, 25);
        slot2.setOnDragListener(new DropListener());

        slot3 = findViewById(R.id.imageButton3);
        slot3.setPadding(25, 25, 25, 25);
        slot3.setOnDragListener(new DropListener());

        dragSource = findViewById(R.id.imageButton5); // Draggable
        dragSource.setPadding(25, 25, 25, 25);
        // Only this button starts drags; the three slots only receive drops.
        dragSource.setOnTouchListener(new DragStarter()); // Starts the drag on touch

        retryButton = findViewById(R.id.imageButtonReTry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                retryButton.setVisibility(View.INVISIBLE); // Hide the button
                startNewGame();
            }
        });

        // handler is created on the main thread in onCreate, so the delayed runnables that touch
        // views run there.
        random = new Random();
        handler = new Handler();

        remainingIds = new ArrayList<>();
        questionIds = new ArrayList<>();
        items = new ArrayList<>();

        // Build the items (IntTriple) from the image tables
        itemCount = VehicleImageIds.vehicleImages.length;
        for (int i = 0; i < itemCount; ++i) {
            final IntTriple item = new IntTriple();
            item.first  = i;
            item.second = VehicleImageIds.vehicleImages[i];
            item.third  = VehicleImageIds.shadowImages[i];
            items.add(item);
        }

        // On restore the game goes on from the saved count with a new question; a finished game
        // (5) starts anew.
        if (savedInstanceState != null) {
            startNewGame();
            // Must follow startNewGame, which sets the count to 0. For example, a saved 3 leaves 3
            // correct and 12 unused ids after the first new round, enough for the two rounds still
            // needed; a saved 5 becomes 0.
            correctCount = savedInstanceState.getInt("correct_answers", 0) % 5;
        } else {
            startNewGame();
        }

        /* Check Network before Google Ads */
        final NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        // Without a network no banner is loaded and interstitialAd stays null, which the win check
        // tests before using it.
        if (networkChecker.isNetworkAvailable()) {
            final AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);

            final AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            // onAdClosed follows the no-ad win path: win sound, confetti and the retry button
            // after 4 s. It then starts loading the next interstitial.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    stopSound();
                    soundIndex = 1;
                    if (soundEnabled) {
                        if (audioFocusState != AudioFocusState.FOCUSED && (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus( // Returns AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                                                                                                                   audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN))) {
                            audioFocusState = AudioFocusState.FOCUSED;
                        }
                        if (mediaPlayer == null) {
                            mediaPlayer = MediaPlayer.create(appContext, SOUND_RES_IDS[soundIndex]);
                        }
                        try { mediaPlayer.start(); } catch (final IllegalArgumentException e) { e.printStackTrace(); } catch (final IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                    // Show the konfetti
                    konfettiView.build().addColors(new int[] { Color.YELLOW, Color.GREEN, Color.MAGENTA })
                                 .setDirection(0.0, 359.0).setSpeed(1f, 5f).setFadeOutEnabled(true).setTimeToLive(2000L)
                                 .addShapes(new Shape[]{ Shape.RECT, Shape.CIRCLE })
                                 .addSizes(new Size[]{ new Size(12, 6.0f) })
                                 .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f).streamFor(300, 5000L);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() { // Show re-try button
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }, 4000);
                    requestAdIfNeeded();
                }
            });


            // Preload the interstitial ad
            requestAdIfNeeded();
        }

        // Confetti view
        konfettiView = findViewById(R.id.viewKonfetti);
    }

    @Override
    public void onDestroy() {
        // Releases the player and abandons focus before the activity goes away.
        stopSound();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses without releasing the player. The next drag calls stopSound, which releases this
        // paused player before a new clip starts.
        pauseSound();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference may have changed while the activity was paused, so it is re-read here.
        soundEnabled = prefs.getBoolean("transition_sound", true); // Reset last status
        updateSoundButton(); // Refresh the sound button
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores this value modulo 5.
        outState.putInt("correct_answers", correctCount);
    }

    /**
     * Dereferences interstitialAd, so it is called only where that field was created, on the
     * network-available path of onCreate. It skips the load while one is in progress or an ad is
     * ready, so loads never overlap.
     */
    private void requestAdIfNeeded() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            final AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
            interstitialAd.loadAd(adRequest);
        }
    }

    // Prepare a new 5 questions (redo-option)
    private void startNewGame() {
        correctCount = 0;
        remainingIds.clear();
        // The loop advances i only on an index not yet drawn; for example, drawing 4 a second time
        // hits continue without counting. The loop therefore needs itemCount of at least 15 to
        // finish.
        for (int i = 1; i <= 15; ) { // Pick 15 distinct item ids
            final Integer randomId = items.get(random.nextInt(itemCount)).first;
            if (remainingIds.contains(randomId)) { continue; }
            remainingIds.add(randomId);
            ++i;
        }
        // Shows the first round at once, consuming 3 of the 15 ids.
        showNextQuestion();
    }

    // Uses the items (List<IntTriple>) of this activity
    private void showNextQuestion() {
        questionIds.clear();

        // Pick first image id, 3 images are added
        final Integer randomFirstId = remainingIds.remove(0);
        questionIds.add(randomFirstId);

        // Add the draggable (the correct one)
        final Integer matchId = remainingIds.remove(0);
        // matchId doubles as a list position because each item was built with first equal to its
        // index.
        final int targetImageId = items.get(matchId).second;
        dragSource.setImageResource(targetImageId);
        dragSource.setTag(targetImageId);
        dragSource.setVisibility(View.VISIBLE);
        questionIds.add(matchId);

        final Integer randomThirdId = remainingIds.remove(0);
        questionIds.add(randomThirdId);

        // For example, [4, 9, 2] may become [2, 4, 9], putting the answer 9 into slot3.
        Collections.shuffle(questionIds); // Shuffle the images

        // Set image 1
        final Integer imageId1 = questionIds.remove(0);
        final int imageResId1 = items.get(imageId1).second;
        slot1.setImageResource(imageResId1);
        // The tag carries the same resource id as the image, and DropListener compares it with the
        // tag of dragSource.
        slot1.setTag(imageResId1);
        slot1.setVisibility(View.VISIBLE);

        // Set image 2
        final Integer imageId2 = questionIds.remove(0);
        final int imageResId2 = items.get(imageId2).second;
        slot2.setImageResource(imageResId2);
        slot2.setTag(imageResId2);
        slot2.setVisibility(View.VISIBLE);

        // Set image 3
        final Integer imageId3 = questionIds.remove(0); // Last one
        final int imageResId3 = items.get(imageId3).second;
        slot3.setImageResource(imageResId3);
        slot3.setTag(imageResId3);
        slot3.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // Touches that the buttons do not consume reach this method.
        switch (motionEvent.getAction()) {
        // A new instance is built for each gesture, with this touch position as its start.
        case MotionEvent.ACTION_DOWN:
            // Star particles follow the finger
            starEmitter = new d(this,
                                100,
                                R.drawable.star_white,
                                800L);
            starEmitter.a();
            starEmitter.a(0.05f, 0.1f);
            starEmitter.b();
            starEmitter.a(200L, new AccelerateInterpolator());
            starEmitter.b((int) motionEvent.getX(), (int) motionEvent.getY()); // First event position
            break;
        // Uses the instance from the matching ACTION_DOWN, so DOWN must arrive before UP and MOVE.
        case MotionEvent.ACTION_UP:
            starEmitter.c();
            break;
        case MotionEvent.ACTION_MOVE:
            starEmitter.a((int) motionEvent.getX(), (int) motionEvent.getY());
            break;
        }
        // Returning true keeps the MOVE and UP events of the gesture coming to this method.
        return true;
    }

    /**
     * Stops and frees the player, gives up focus, and nulls the field so that the next play path
     * builds a new player for the current soundIndex.
     */
    private void stopSound() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            releaseAudioFocus();
            mediaPlayer = null;
        }
    }

    /**
     * Keeps the player so it can resume later, but gives focus back.
     */
    private void pauseSound() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            releaseAudioFocus();
        }
    }

    /**
     * Abandons focus only when it is held. audioFocusState returns to IDLE only if the platform
     * grants the abandon; otherwise it stays FOCUSED.
     */
    private void releaseAudioFocus() {
        if (audioFocusState == AudioFocusState.FOCUSED && (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(audioFocusListener))) {
            audioFocusState = AudioFocusState.IDLE;
        }
    }
}
