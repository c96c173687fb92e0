/*
 * Runs a shadow-matching game in which each game deals eight distinct vehicle pictures, four per
 * row, and the player drags the picture in slot2 onto the slot showing its shadow. startNewGame
 * fills the deck and calls dealRound, which puts one picture in slot2, queues the row's other
 * answers and lays the four shadows out in shuffled order, each slot tagged with its real picture
 * id. DropListener compares the dragged slot's tag with the target's and counts correct drops. It
 * feeds slot2 the next queued picture, deals the second row after four correct drops, and at eight
 * ends the game with confetti and a retry button, or with an interstitial ad when one is loaded.
 * All sound effects share one MediaPlayer, the soundIndex field and the audio focus state, and
 * stopSound runs before each new effect so that the player is recreated for the new index.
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

public class DragDropShadowMultiActivityNew extends android.support.v7.app.AppCompatActivity {


    /**
     * Sound resources indexed by soundIndex; the code below uses 0 when the game ends, 1 when a
     * row is finished, 2 on a wrong drop, 4 on a right drop and 6 when a drag starts.
     */
    private static final Integer[] SOUND_IDS = {
            R.raw.song_winner_1,
            R.raw.song_winner_2,
            R.raw.song_wrong_1,
            R.raw.song_wrong_2,
            R.raw.song_correct_1,
            R.raw.song_correct_2,
            R.raw.song_dragging_1
    };

    /**
     * Application context, set in onCreate and passed to every MediaPlayer.create call.
     */
    private Context appContext;

    /**
     * Default shared preferences; the "transition_sound" key holds the sound switch, read in
     * onCreate and onResume and written by the sound button.
     */
    private SharedPreferences prefs = null;
    /**
     * Main-thread handler for the delayed steps after a drop: showing the next answer, dealing the
     * next row and showing the retry button.
     */
    private Handler handler;
    /**
     * Picture indices of the current game: startNewGame fills it with eight distinct ones and each
     * dealRound takes four from the front, so it holds eight, four or none.
     */
    private List<Integer> deck;
    /**
     * The four pictures of the current row; it is shuffled so the shadows land in random slots,
     * then emptied as they are placed.
     */
    private List<Integer> rowCandidates;
    /**
     * Pictures of the row still to be offered in slot2; dealRound queues three, and each of the
     * row's first three correct drops takes the front one after a delay.
     */
    private List<Integer> answerQueue;

    /**
     * Correct drops in this game, 0 to 8; a multiple of 4 marks a finished row and 8 ends the
     * game.
     */
    private int correctCount;

    /**
     * Slots 1, 3, 4 and 5 are drop targets showing shadows; slot2 holds the one draggable picture.
     */
    private ImageButton slot1;
    private ImageButton slot2;
    private ImageButton slot3;
    private ImageButton slot4;
    private ImageButton slot5;
    private ImageButton retryButton;
    private KonfettiView confettiView;
    /**
     * Created on each ACTION_DOWN in onTouchEvent and reused by the MOVE and UP events that follow
     * it.
     */
    private d starEffect;
    /**
     * One entry per vehicle image: first is its position in this list, second the picture resource
     * and third its shadow resource; the deck and queues store the position.
     */
    private List<IntTriple> pictureItems;
    private Random random;

    /**
     * Number of vehicle images; startNewGame needs at least eight, otherwise its loop can never
     * find eight distinct pictures.
     */
    private int pictureCount;


    /**
     * When false, every playback block is skipped, but dragging, matching and scoring work the
     * same.
     */
    private boolean soundEnabled;
    // listener for audio
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        // Acts on the sound started last: on a regain it plays it again, on a permanent loss it
        // stops and releases the player, and on a transient loss it only pauses.
        @Override
        public final void onAudioFocusChange(int focusChange) {
            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_GAIN:
                    // focus gained back after losing it
                    if (AudioFocusState.FOCUSED != audioFocusState) {
                        // Focus is requested again only when the state is not FOCUSED, and the
                        // state changes only if the request is granted.
                        final boolean granted = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                                audioFocusListener,
                                AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN);
                        if (granted) {
                            audioFocusState = AudioFocusState.FOCUSED;
                        }
                    }
                    // If the player was released, a new one is made for the current soundIndex, so
                    // the sound restarts from the beginning; a paused player resumes where it was.
                    if (mediaPlayer == null) {
                        mediaPlayer = MediaPlayer.create(appContext, SOUND_IDS[soundIndex]);
                    }
                    // Playback goes ahead whether or not focus was granted; exceptions from start
                    // are printed and the game goes on silently.
                    try {
                        mediaPlayer.start();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // lost focus for max duration
                    stopSound();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // temporary loss of focus: pause but keep the focus, so the regain comes back here
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Integer constants for audioFocusState: FOCUSED is set after a granted focus request, and
     * IDLE is the starting value and is set again after a granted abandon.
     */
    static final class AudioFocusState {

        static final int IDLE = 1;

        static final int PAUSED = 2;

        static final int FOCUSED = 3;

        protected AudioFocusState() {
        }

        private static final int[] STATES = {
                IDLE, PAUSED, FOCUSED

        };
    }


    /**
     * System audio service, obtained in onCreate; every focus request and abandon goes through it.
     */
    private AudioManager audioManager = null;

    private ImageButton soundButton = null;

    /**
     * Tracks whether this activity holds audio focus, so requests and abandons are not repeated.
     */
    private int audioFocusState = AudioFocusState.IDLE;
    /**
     * The single player for all effects, null when none is loaded; stopSound releases it and nulls
     * it so the next play creates a player for the new soundIndex.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * Null when onCreate found no network; the drop handler checks for null, and loadAd is only
     * called once the ad exists.
     */
    private InterstitialAd interstitialAd;
    /**
     * Index into SOUND_IDS for the next player to be created; each effect sets it after stopSound
     * has cleared the old player and before the play block runs.
     */
    private int soundIndex;

    /**
     * Flips the sound switch, stores it under "transition_sound" and swaps the icon; any playing
     * sound is stopped in both directions, so switching on does not replay anything.
     */
    private final View.OnClickListener soundClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {

            //change the sound enable value and the icon
            final SharedPreferences.Editor editor = prefs.edit();
            if (soundEnabled == true) {
                soundEnabled = false;
                editor.putBoolean("transition_sound", false);
                editor.apply();
                soundButton.setImageResource(R.drawable.ic_sounds_off);
            } else {
                soundEnabled = true;
                editor.putBoolean("transition_sound", true);
                editor.apply();
                soundButton.setImageResource(R.drawable.ic_sounds_on);
            }

            stopSound();
        }

    };


    /**
     * Requests a new interstitial only when none is loading or loaded, so a call from onAdClosed
     * does not start a second request.
     */
    private void loadAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            final AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
            interstitialAd.loadAd(adRequest);
        }
    }


    /**
     * Matches the icon to soundEnabled; called after the preference is read in onCreate and in
     * onResume.
     */
    private void updateSoundIcon() {
        if (soundEnabled) {
            soundButton.setImageResource(R.drawable.ic_sounds_on);
        } else {
            soundButton.setImageResource(R.drawable.ic_sounds_off);
        }
    }


    /**
     * On a finger down, starts a system drag of slot2 and passes the view itself as local state,
     * so the drop target can read its tag.
     */
    private final class DragStartListener implements View.OnTouchListener {

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                final View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                // The clip data is empty; the match uses only the view carried as local state.
                view.startDrag(ClipData.newPlainText("", ""), shadowBuilder, view, 0);
                // Returning true consumes the down; every other action returns false.
                return true;
            } else {
                return false;
            }

        }
    }


    /**
     * One instance is attached to each of the four shadow slots; it plays the drag sound when a
     * drag starts and, on a drop, decides whether the dragged picture matches that slot's shadow.
     */
    private final class DropListener implements View.OnDragListener {

        @Override
        public final boolean onDrag(View view, DragEvent dragEvent) {

            // Only DRAG_STARTED and DROP are handled; every other drag action falls through to
            // return true, which keeps this view receiving the drag's events.
            switch (dragEvent.getAction()) {
                // DRAG_STARTED reaches every view with a drag listener, so a single drag runs this
                // once for each of the four slots, and each run stops the player the previous run
                // started and creates a fresh one.
                case DragEvent.ACTION_DRAG_STARTED:

                    stopSound();

                    // a drag has started, play the dragging sound
                    soundIndex = 6;
                    if (soundEnabled) {
                        // request audio focus if we don't have it
                        if (AudioFocusState.FOCUSED != audioFocusState) {
                            final boolean granted = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                                    audioFocusListener,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN);
                            if (granted) {
                                audioFocusState = AudioFocusState.FOCUSED;
                            }
                        }
                        if (mediaPlayer == null) {
                            mediaPlayer = MediaPlayer.create(appContext, SOUND_IDS[soundIndex]);
                        }
                        try {
                            mediaPlayer.start();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case DragEvent.ACTION_DROP:
                    // a picture has been dropped on a shadow
                    stopSound();
                    // The local state is the view passed to startDrag, which is slot2.
                    final View draggedView = (View) dragEvent.getLocalState();
                    draggedView.setVisibility(View.VISIBLE);

                    final ImageButton target = (ImageButton) view;
                    final ImageButton source = (ImageButton) draggedView;
                    // Each tag is a real picture resource id: slot2's is the picture it shows, and
                    // a shadow slot's is the picture its shadow belongs to; a null tag skips the
                    // whole check.
                    final Integer targetValue = (Integer) target.getTag();
                    final Integer sourceValue = (Integer) source.getTag();

                    if (targetValue != null && sourceValue != null) {
                        // For example, if slot2 shows the picture of entry 5 and slot3 holds entry
                        // 5's shadow, both tags are that picture's id and check is 0.
                        final int check = targetValue.compareTo(sourceValue);

                        // its wrong answer
                        if (check != 0) {
                            soundIndex = 2;
                            if (soundEnabled) {
                                // request audio focus if we don't have it
                                if (AudioFocusState.FOCUSED != audioFocusState) {
                                    final boolean granted = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                                            audioFocusListener,
                                            AudioManager.STREAM_MUSIC,
                                            AudioManager.AUDIOFOCUS_GAIN);
                                    if (granted) {
                                        audioFocusState = AudioFocusState.FOCUSED;
                                    }
                                }
                                if (mediaPlayer == null) {
                                    mediaPlayer = MediaPlayer.create(appContext, SOUND_IDS[soundIndex]);
                                }
                                try {
                                    mediaPlayer.start();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The shake plays on the dragged picture, which stays visible in slot2
                            // for another try.
                            final Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.incorrect_shake);
                            findViewById(source.getId()).startAnimation(shake);
                        }
                        // right answer!
                        else {
                            soundIndex = 4;
                            if (soundEnabled) {
                                // request audio focus if we don't have it
                                if (AudioFocusState.FOCUSED != audioFocusState) {
                                    final boolean granted = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                                            audioFocusListener,
                                            AudioManager.STREAM_MUSIC,
                                            AudioManager.AUDIOFOCUS_GAIN);
                                    if (granted) {
                                        audioFocusState = AudioFocusState.FOCUSED;
                                    }
                                }
                                if (mediaPlayer == null) {
                                    mediaPlayer = MediaPlayer.create(appContext, SOUND_IDS[soundIndex]);
                                }
                                try {
                                    mediaPlayer.start();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                            //show answer
                            correctCount++;
                            // The slot's shadow is replaced by its real picture, and its tag is
                            // kept, so a later drop onto it is compared with this same picture.
                            target.setImageResource(targetValue);

                            final d effectPink = new d(DragDropShadowMultiActivityNew.this, 100, R.drawable.star_pink, 800L);
                            effectPink.a();
                            effectPink.a(0.1f, 0.25f);
                            effectPink.b();
                            effectPink.a(200L, new AccelerateInterpolator());
                            effectPink.a(target, 70);

                            final d effectWh = new d(DragDropShadowMultiActivityNew.this, 100, R.drawable.star_white, 800L);
                            effectWh.a();
                            effectWh.a(0.1f, 0.25f);
                            effectWh.b();
                            effectWh.a(200L, new AccelerateInterpolator());
                            effectWh.a(target, 70);

                            // Hides slot2 until the next answer is shown or the next row is dealt;
                            // while invisible it gets no touches, so nothing can be dragged.
                            findViewById(source.getId()).setVisibility(View.INVISIBLE);

                            // every fourth correct answer completes a row
                            final int answersInRow = correctCount % 4;
                            // if it is finished lets finish with big event
                            if (correctCount == 8) {
                                // When the interstitial is shown, the finish sequence here is
                                // skipped. The listener set in onCreate repeats it from its onAdClosed()
                                // callback with a 4000 ms retry delay. interstitialAd is null when
                                // onCreate found no network.
                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                    return true;
                                }
                                // Stops the right-answer sound so that the winner sound, index 0,
                                // gets a fresh player.
                                stopSound();
                                soundIndex = 0;
                                if (soundEnabled) {
                                    // request audio focus if we don't have it
                                    if (AudioFocusState.FOCUSED != audioFocusState) {
                                        final boolean granted = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                                                audioFocusListener,
                                                AudioManager.STREAM_MUSIC,
                                                AudioManager.AUDIOFOCUS_GAIN);
                                        if (granted) {
                                            audioFocusState = AudioFocusState.FOCUSED;
                                        }
                                    }
                                    if (mediaPlayer == null) {
                                        mediaPlayer = MediaPlayer.create(appContext, SOUND_IDS[soundIndex]);
                                    }
                                    try {
                                        mediaPlayer.start();
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // show a kind of party and finish round
                                confettiView.build()
                                        .addColors(new int[]{Color.YELLOW, Color.GREEN, Color.MAGENTA})
                                        .setDirection(0.0, 359.0)
                                        .setSpeed(1f, 5f)
                                        .setFadeOutEnabled(true)
                                        .setTimeToLive(2000L)
                                        .addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE})
                                        .addSizes(new Size[]{new Size(12, 6.0F)})
                                        .setPosition(-50F, confettiView.getWidth() + 50.0F, -50F, -50F)
                                        .streamFor(300, 5000L);
                                // The retry button appears 4500 ms later, near the end of the 5000
                                // ms confetti stream; pressing it starts a new game.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        retryButton.setVisibility(View.VISIBLE);
                                    }
                                }, 4500);

                            } else if (answersInRow == 0) {
                                // Since 8 is caught above, this branch runs only when correctCount
                                // is 4, that is, when the first row is done.
                                stopSound();
                                soundIndex = 1;
                                if (soundEnabled) {
                                    // request audio focus if we don't have it
                                    if (AudioFocusState.FOCUSED != audioFocusState) {
                                        final boolean granted = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                                                audioFocusListener,
                                                AudioManager.STREAM_MUSIC,
                                                AudioManager.AUDIOFOCUS_GAIN);
                                        if (granted) {
                                            audioFocusState = AudioFocusState.FOCUSED;
                                        }
                                    }
                                    if (mediaPlayer == null) {
                                        mediaPlayer = MediaPlayer.create(appContext, SOUND_IDS[soundIndex]);
                                    }
                                    try {
                                        mediaPlayer.start();
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // burst from the middle of the confetti view
                                confettiView.build()
                                        .addColors(new int[]{Color.YELLOW, Color.GREEN, Color.MAGENTA})
                                        .setDirection(0.0, 359.0)
                                        .setSpeed(1f, 5f)
                                        .setFadeOutEnabled(true)
                                        .setTimeToLive(2000L)
                                        .addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE})
                                        .addSizes(new Size[]{new Size(12, 6.0F)})
                                        .setPosition(confettiView.getX() + confettiView.getWidth() / 2,
                                                confettiView.getY() + confettiView.getHeight() / 3)
                                        .burst(100);
                                // After 4000 ms the second row is dealt from the four pictures
                                // left in the deck.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dealRound();
                                    }
                                }, 4000);
                            } else { // show next answer
                                // Here correctCount % 4 is 1, 2 or 3, so the row still has an
                                // empty shadow; after 2000 ms the next queued picture goes into
                                // slot2.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Queue entries are positions in pictureItems; three are
                                        // queued per row and this branch runs at most three times
                                        // per row. The tag is set to the picture id so the next
                                        // drop can be compared.
                                        final Integer answerId = answerQueue.remove(0);
                                        final int answerImage = pictureItems.get(answerId).second;
                                        slot2.setImageResource(answerImage);
                                        slot2.setTag(answerImage);
                                        slot2.setVisibility(View.VISIBLE);
                                    }
                                }, 2000);

                            }

                        }

                    }

                    break;

            }
            return true;
        }

    }


    /**
     * Resets the count, draws eight distinct picture positions at random and deals the first row.
     */
    private void startNewGame() {

        correctCount = 0;
        deck.clear();
        int picturesToDeal = 8;

        while (picturesToDeal > 0) {
            final int index = random.nextInt(pictureCount);
            final Integer dealtPictureId = pictureItems.get(index).first;
            // A duplicate is dropped without counting, so the loop may draw more than eight times.
            if (!deck.contains(dealtPictureId)) {
                deck.add(dealtPictureId);
                picturesToDeal = picturesToDeal - 1;
            }
        }
        dealRound();
    }


    /**
     * Takes the next four pictures from the deck: the second goes straight into slot2 and the
     * other three are queued as later answers in deck order. All four are then shuffled and their
     * shadows placed in slots 1, 3, 4 and 5, each tagged with its real picture id. The deck must
     * hold at least four entries.
     */
    private void dealRound() {
        rowCandidates.clear();
        answerQueue.clear();

        // the first picture is queued as a later answer
        Integer index = deck.remove(0);
        rowCandidates.add(index);
        answerQueue.add(index);

        // the second picture is the first one to drag
        index = deck.remove(0);
        final int fixedImageId = pictureItems.get(index).second;
        slot2.setImageResource(fixedImageId);
        slot2.setTag(fixedImageId);
        slot2.setVisibility(View.VISIBLE);
        rowCandidates.add(index);

        index = deck.remove(0);
        rowCandidates.add(index);
        answerQueue.add(index);

        index = deck.remove(0);
        rowCandidates.add(index);
        answerQueue.add(index);

        // Only rowCandidates is shuffled, so the shadow positions are random while the answers
        // still come in deck order.
        Collections.shuffle(rowCandidates);


        index = rowCandidates.remove(0);

        // The slot shows third, the shadow, and its tag holds second, the real picture a drop must
        // match.
        int shadowId = pictureItems.get(index).third;
        int realId = pictureItems.get(index).second;

        slot1.setImageResource(shadowId);
        slot1.setTag(realId);
        slot1.setVisibility(View.VISIBLE);

        index = rowCandidates.remove(0);
        shadowId = pictureItems.get(index).third;
        realId = pictureItems.get(index).second;
        slot3.setImageResource(shadowId);
        slot3.setTag(realId);
        slot3.setVisibility(View.VISIBLE);

        index = rowCandidates.remove(0);
        shadowId = pictureItems.get(index).third;
        realId = pictureItems.get(index).second;
        slot4.setImageResource(shadowId);
        slot4.setTag(realId);
        slot4.setVisibility(View.VISIBLE);

        index = rowCandidates.remove(0);
        shadowId = pictureItems.get(index).third;
        realId = pictureItems.get(index).second;
        slot5.setImageResource(shadowId);
        slot5.setTag(realId);
        slot5.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when no player exists; otherwise it gives up audio focus and nulls the field,
     * so the next play creates a player for the current soundIndex.
     */
    private void stopSound() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            abandonAudioFocus();
            mediaPlayer = null;
        }
    }

    /**
     * Used by onPause; unlike stopSound it keeps the player, though it still gives up focus.
     */
    private void pauseSound() {
        if (mediaPlayer != null) {
            // The player is kept, so a later start can resume it where it stopped.
            mediaPlayer.pause();
            abandonAudioFocus();
        }
    }

    /**
     * Gives up focus only when it is held; the state returns to IDLE only if the system grants the
     * abandon, and otherwise stays FOCUSED.
     */
    private void abandonAudioFocus() {
        if (AudioFocusState.FOCUSED == audioFocusState) {
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(audioFocusListener)) {
                audioFocusState = AudioFocusState.IDLE;
            }
        }
    }

    /**
     * Wires the views and listeners, builds pictureItems, starts or restores a game, and sets up
     * the ads when a network is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.dragdrop_shadow_multi_new);

        appContext = this.getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Sound defaults to on when the key was never stored.
        soundEnabled = prefs.getBoolean("transition_sound", true);


        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this.getApplicationContext(), this.getString(R.string.app_id));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        soundButton = findViewById(R.id.imageButtonSound);
        soundButton.setOnClickListener(soundClickListener);
        updateSoundIcon();

        ImageButton backButton = findViewById(R.id.imageButtonHome);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Slots 1, 3, 4 and 5 each get their own DropListener; slot2 gets only the touch listener
        // that starts drags.
        slot1 = findViewById(R.id.imageButton1);
        slot1.setPadding(25, 25, 25, 25);
        slot1.setOnDragListener(new DropListener());

        slot2 = findViewById(R.id.imageButton2);
        slot2.setPadding(25, 25, 25, 25);
        slot2.setOnTouchListener(new DragStartListener());

        slot3 = findViewById(R.id.imageButton3);
        slot3.setPadding(25, 25, 25, 25);
        slot3.setOnDragListener(new DropListener());

        slot4 = findViewById(R.id.imageButton4);
        slot4.setPadding(25, 25, 25, 25);
        slot4.setOnDragListener(new DropListener());

        slot5 = findViewById(R.id.imageButton6);
        slot5.setPadding(25, 25, 25, 25);
        slot5.setOnDragListener(new DropListener());

        retryButton = findViewById(R.id.imageButtonReTry);
        // Retry hides itself and starts a new game; it is shown only after the game's eighth
        // correct drop.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryButton.setVisibility(View.INVISIBLE);
                startNewGame();
            }
        });

        random = new Random();
        handler = new Handler();

        // prepare the data
        deck = new ArrayList<>();
        rowCandidates = new ArrayList<>();
        answerQueue = new ArrayList<>();

        pictureItems = new ArrayList<>();
        pictureCount = VehicleImageIds.vehicleImages.length;

        // first is set to i, so each entry's stored position equals its list index and
        // pictureItems.get finds it; shadowImages must be at least as long as vehicleImages.
        for (int i = 0; i < pictureCount; i++) {
            IntTriple item = new IntTriple();
            item.first = i;
            item.second = VehicleImageIds.vehicleImages[i];
            item.third = VehicleImageIds.shadowImages[i];

            pictureItems.add(item);
        }


        // if it saved activity goes on with a new row from the count of the rows done (a row begun
        // is played again); a finished game (8) starts anew
        if (savedInstanceState != null) {
            startNewGame();
            // startNewGame resets correctCount to 0, so the saved count must be applied after it.
            // For example, a saved 6 gives 6 / 4 * 4 = 4 and 4 % 8 = 4, so the next four right
            // drops reach 8 and end the game; a saved 3 gives 0, and a saved 8 gives 8 % 8 = 0.
            correctCount = savedInstanceState.getInt("correct_answers", 0) / 4 * 4 % 8;
        }
        // otherwise we start a new game
        else {
            startNewGame();
        }

        final NetworkChecker networkChecker = new NetworkChecker(this.getApplicationContext());

        // The banner and interstitial are set up only when a network is present; otherwise
        // interstitialAd stays null.
        if (networkChecker.isNetworkAvailable()) {

            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);


            // Prepare an intersitial ad
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

            // set the listener
            interstitialAd.setAdListener(new AdListener() {

                // Runs the finish sequence the drop handler skipped when it showed the ad, then
                // asks for the next interstitial.
                @Override
                public final void onAdClosed() {
                    stopSound();
                    soundIndex = 0;
                    if (soundEnabled) {
                        // request audio focus if we don't have it
                        if (AudioFocusState.FOCUSED != audioFocusState) {
                            final boolean granted = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                                    audioFocusListener,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN);
                            if (granted) {
                                audioFocusState = AudioFocusState.FOCUSED;
                            }
                        }
                        if (mediaPlayer == null) {
                            mediaPlayer = MediaPlayer.create(appContext, SOUND_IDS[soundIndex]);
                        }
                        try {
                            mediaPlayer.start();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                    confettiView.build()
                            .addColors(new int[]{Color.YELLOW, Color.GREEN, Color.MAGENTA})
                            .setDirection(0.0, 359.0)
                            .setSpeed(1f, 5f)
                            .setFadeOutEnabled(true)
                            .setTimeToLive(2000L)
                            .addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE})
                            .addSizes(new Size[]{new Size(12, 6.0F)})
                            .setPosition(-50F, confettiView.getWidth() + 50.0F, -50F, -50F)
                            .streamFor(300, 5000L);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }, 4000);
                    loadAd();
                }
            });

            loadAd();
        }

        // Looked up last; it is only used by the drop and ad callbacks, which run after onCreate.
        confettiView = findViewById(R.id.viewKonfetti);

    }


    @Override
    public void onDestroy() {
        // Releases the player and gives up focus before the activity goes away.
        stopSound();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses rather than releases, so the player is kept until the next stopSound.
        pauseSound();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the sound switch, which may have changed while paused, and brings the icon in
        // line with it.
        soundEnabled = prefs.getBoolean("transition_sound", true);
        updateSoundIcon();
    }

    @Override
    public void onSaveInstanceState(Bundle onSaveState) {
        super.onSaveInstanceState(onSaveState);

        // Only the correct count is saved; the deck and slots are not, so onCreate deals a fresh
        // game and keeps whole rows only.
        onSaveState.putInt("correct_answers", correctCount);
    }

    /**
     * Receives touches that no view consumed: each finger down creates a new object at the down
     * position, moves pass their positions to it, and the up calls c on it, so MOVE and UP rely on
     * a DOWN having come first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                starEffect = new d(this, 100, R.drawable.star_white, 800L);
                starEffect.a();
                starEffect.a(0.05f, 0.1f);
                starEffect.b();
                starEffect.a(200L, new AccelerateInterpolator());
                starEffect.b((int) event.getX(), (int) event.getY());
                break;

            case MotionEvent.ACTION_UP:
                starEffect.c();
                break;

            case MotionEvent.ACTION_MOVE:
                starEffect.a((int) event.getX(), (int) event.getY());
                break;

            default:
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this method.
        return true;
    }


}
