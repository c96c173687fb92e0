/*
 * Runs a shadow-matching puzzle: each round shows three pictures from vehicleImages as drag
 * sources and their matching shadowImages entries as drop targets, and a drop counts as correct
 * when the source tag equals the target tag. newGame draws 15 distinct item indices into pool,
 * setupRound takes three of them per round, and DropListener counts correct drops in
 * correctAnswers, starting the next round after every third and celebrating after the fifteenth.
 * All sound effects share one MediaPlayer and the audioFocusState field. Each play sets
 * soundIndex, requests focus if needed and creates a player only when none exists, so stopSound
 * must run before switching clips. When a network is present, a banner and an interstitial are
 * loaded, and a ready interstitial is shown at game end with the celebration moved to its close
 * callback.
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

public class DragDropShadowMultiActivity extends AppCompatActivity
{
    /**
     * Int codes held in audioFocusState; focus is requested only when the state is not
     * STATE_FOCUSED, and reset to STATE_IDLE only when abandoning focus succeeds.
     */
    private final static class AudioState
    {
        public static final int STATE_IDLE;
        public static final int STATE_PAUSED;
        public static final int STATE_FOCUSED;
        private static final int[] STATES;

        static
        {
            STATE_IDLE = 1;
            STATE_PAUSED = 2;
            STATE_FOCUSED = 3;

            STATES = new int[]{STATE_IDLE, STATE_PAUSED, STATE_FOCUSED};
        }

        protected AudioState()
        {
        }
    }

    /**
     * Posts the delayed setupRound after a round and the delayed retry button after a game;
     * created in onCreate, so it runs them on that thread.
     */
    private Handler handler;
    /**
     * Application context, used for every MediaPlayer.create call.
     */
    private Context context;
    private SharedPreferences prefs;

    /**
     * Correct drops in the current game, from 0 to 15; each multiple of 3 ends a round and 15 ends
     * the game. It is the only game value saved across recreation.
     */
    private int correctAnswers;
    /**
     * Item indices still to be played in this game; newGame fills it with 15 distinct values and
     * each setupRound removes three from the front.
     */
    private List<Integer> pool;
    /**
     * Scratch list for one round: the three ids shown as options, shuffled to set the target
     * order.
     */
    private List<Integer> roundIds;
    /**
     * One entry per image pair: first is its own index, second the vehicle image resource, third
     * the matching shadow resource.
     */
    private List<IntTriple> items;
    private Random random;
    /**
     * Drop targets showing shadows; each tag holds the vehicle image id that the shadow matches.
     */
    private ImageButton target1;
    private ImageButton target2;
    private ImageButton target3;

    /**
     * Drag sources showing vehicle images; each tag holds that image's resource id, compared with
     * a target tag on drop.
     */
    private ImageButton option1;
    private ImageButton option2;
    private ImageButton option3;
    /**
     * Number of image pairs, the bound for random picks in newGame.
     */
    private int itemCount;

    /**
     * Shown 4000 ms after a game ends; pressing it hides the button and starts a new game.
     */
    private ImageButton retryButton;

    /**
     * Recreated on each touch down in onTouchEvent and used by the move and up events that follow.
     */
    private d particleEmitter;
    private KonfettiView konfettiView;
    /**
     * Stays null when no network was found in onCreate, which the game-end code checks before use.
     */
    private InterstitialAd interstitialAd;

    /**
     * Focus callbacks act on whatever soundIndex was last chosen. Gain resumes a paused player or
     * creates a new one for that song.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener()
            {
                @Override
                public final void onAudioFocusChange(int focusChange)
                {
                    switch (focusChange)
                    {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Focus is requested again only if this listener does not already hold
                            // it.
                            if (audioFocusState != AudioState.STATE_FOCUSED)
                            {
                                final int result = audioManager.requestAudioFocus(this
                                        , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                                {
                                    audioFocusState = AudioState.STATE_FOCUSED;
                                }
                            }

                            if (mediaPlayer == null)
                            {
                                mediaPlayer = MediaPlayer.create(context, songs[soundIndex]);
                            }

                            // start can throw IllegalStateException when the player's state does
                            // not allow it; the exception is only logged so the callback carries
                            // on.
                            try
                            {
                                mediaPlayer.start();
                            }
                            catch (IllegalArgumentException e)
                            {
                                e.printStackTrace();
                            }
                            catch (IllegalStateException e)
                            {
                                e.printStackTrace();
                            }

                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // A permanent loss releases the player and gives up focus through
                            // stopSound, so the next gain builds a fresh player.
                            stopSound();
                            break;
                        // Transient loss keeps the player, and the focus, so a following gain
                        // can resume it.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            if (mediaPlayer != null)
                            {
                                mediaPlayer.pause();
                            }
                            break;
                    }
                }
            };

    private AudioManager audioManager = null;
    private int audioFocusState = AudioState.STATE_IDLE;
    /**
     * The single player for every sound effect; null whenever no clip is loaded.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * Read only when a new player is built, as songs[soundIndex]; an existing player keeps the
     * clip it was made with.
     */
    private static final Integer[] songs = { R.raw.song_winner_1, R.raw.song_winner_2
            , R.raw.song_wrong_1, R.raw.song_wrong_2
            , R.raw.song_correct_1, R.raw.song_correct_2
            , R.raw.song_dragging_1 };

    private ImageButton soundButton = null;
    /**
     * Mirrors the "transition_sound" preference, default true. The drop and ad-close play paths
     * check it, so false silences those effects but not the confetti or the round flow.
     */
    private boolean soundOn;
    /**
     * Index into songs of the clip last chosen; the focus listener also reads it when it must
     * rebuild the player.
     */
    private int soundIndex;

    private final View.OnClickListener soundToggleListener =
            new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    SharedPreferences.Editor editor = prefs.edit();

                    if (soundOn)
                    {
                        // soundOn changes at once, so the next play check sees it, while apply
                        // writes the preference asynchronously.
                        soundOn = false;
                        editor.putBoolean("transition_sound", false);
                        editor.apply();
                        soundButton.setImageResource(R.drawable.ic_sounds_off);
                    }
                    else
                    {
                        soundOn = true;
                        editor.putBoolean("transition_sound", true);
                        editor.apply();
                        soundButton.setImageResource(R.drawable.ic_sounds_on);
                    }

                    // Runs in both branches: turning sound off halts the current clip, and turning
                    // it on starts nothing until the next event plays one.
                    stopSound();
                }
            };

    private void loadAd()
    {
        // Skips the request while one is in flight or an ad is already loaded, so the calls after
        // each close do not stack requests.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded())
        {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Keeps the button image in step with soundOn; called at creation and on every resume.
     */
    private void updateSoundIcon()
    {
        if (soundOn)
        {
            soundButton.setImageResource(R.drawable.ic_sounds_on);
        }
        else
        {
            soundButton.setImageResource(R.drawable.ic_sounds_off);
        }
    }

    /**
     * Resets the score, refills pool with 15 distinct item indices and shows the first round. A
     * repeated draw is discarded without advancing currentChoice, so the loop keeps drawing until
     * 15 unseen values appear; this needs at least 15 items to finish.
     */
    private void newGame()
    {
        int rnd;

        correctAnswers = 0;
        pool.clear();

        int currentChoice = 1;

        while(currentChoice <= 15)
        {
            rnd = random.nextInt(itemCount);

            // items.get(rnd).first equals rnd, so pool holds plain indices into items.
            if (!pool.contains(items.get(rnd).first))
            {
                pool.add(items.get(rnd).first);
                currentChoice++;
            }
        }

        setupRound();
    }

    /**
     * Takes the next three indices from pool and shows their vehicle images on the option buttons
     * in draw order, then shows their shadows on the targets in shuffled order. Both sides are
     * tagged with the vehicle image id, which is what a drop compares. Pool must hold at least
     * three indices; the 15 from newGame allow five rounds.
     */
    private void setupRound()
    {
        Integer id;
        roundIds.clear();

        id = pool.remove(0);
        int sourceId1 = items.get(id).second;
        option1.setImageResource(sourceId1);
        option1.setTag(sourceId1);
        // Visibility is reset because a correctly dropped option was hidden in the previous round.
        option1.setVisibility(View.VISIBLE);
        roundIds.add(id);

        id = pool.remove(0);
        int sourceId2 = items.get(id).second;
        option2.setImageResource(sourceId2);
        option2.setTag(sourceId2);
        option2.setVisibility(View.VISIBLE);
        roundIds.add(id);

        id = pool.remove(0);
        int sourceId3 = items.get(id).second;
        option3.setImageResource(sourceId3);
        option3.setTag(sourceId3);
        option3.setVisibility(View.VISIBLE);
        roundIds.add(id);

        // Only the target side is shuffled, so the shadow order differs from the option order
        // except by chance; for example, options A, B, C may get targets C, A, B.
        Collections.shuffle(roundIds);

        id = roundIds.remove(0);
        int targetId1 = items.get(id).third;
        // The tag is the vehicle image, not the shadow, so a correct drop can swap the target
        // picture straight to it.
        int targetTag1 = items.get(id).second;
        target1.setImageResource(targetId1);
        target1.setTag(targetTag1);
        target1.setVisibility(View.VISIBLE);

        id = roundIds.remove(0);
        int targetId2 = items.get(id).third;
        int targetTag2 = items.get(id).second;
        target2.setImageResource(targetId2);
        target2.setTag(targetTag2);
        target2.setVisibility(View.VISIBLE);

        id = roundIds.remove(0);
        int targetId3 = items.get(id).third;
        int targetTag3 = items.get(id).second;
        target3.setImageResource(targetId3);
        target3.setTag(targetTag3);
        target3.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dragdrop_shadow_multi_single);

        context = getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Sound is on by default when the preference was never written.
        soundOn = prefs.getBoolean("transition_sound", true);

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        soundButton = findViewById(R.id.imageButtonSound);
        soundButton.setOnClickListener(soundToggleListener);

        updateSoundIcon();

        ImageButton homeButton = findViewById(R.id.imageButtonHome);

        homeButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        // The home button behaves like the back key.
                        onBackPressed();
                    }
                });

        target1 = findViewById(R.id.imageButton1);
        target1.setPadding(25, 25, 25, 25);
        // Each target gets its own DropListener instance; all of them share this activity's
        // fields.
        target1.setOnDragListener(new DropListener());

        target2 = findViewById(R.id.imageButton2);
        target2.setPadding(25, 25, 25, 25);
        target2.setOnDragListener(new DropListener());

        target3 = findViewById(R.id.imageButton3);
        target3.setPadding(25, 25, 25, 25);
        target3.setOnDragListener(new DropListener());

        option1 = findViewById(R.id.imageButton4);
        option1.setPadding(25, 25, 25, 25);
        // Options only start drags; they have no drag listener, so they are never drop targets.
        option1.setOnTouchListener(new DragStartListener());

        option2 = findViewById(R.id.imageButton5);
        option2.setPadding(25, 25, 25, 25);
        option2.setOnTouchListener(new DragStartListener());

        option3 = findViewById(R.id.imageButton6);
        option3.setPadding(25, 25, 25, 25);
        option3.setOnTouchListener(new DragStartListener());

        retryButton = findViewById(R.id.imageButtonReTry);
        retryButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        retryButton.setVisibility(View.INVISIBLE);
                        // A new game refills pool and resets the score; the retry button is hidden
                        // first so it cannot be pressed again mid-game.
                        newGame();
                    }
                }
        );

        // These collections and the Random must exist before newGame runs below.
        random = new Random();
        handler = new Handler();
        pool = new ArrayList<>();
        roundIds = new ArrayList<>();

        items = new ArrayList<>();
        // vehicleImages and shadowImages are read at the same index, so shadowImages must be at
        // least as long.
        itemCount = VehicleImageIds.vehicleImages.length;

        for (int i = 0; i < itemCount; i++)
        {
            IntTriple item = new IntTriple();

            item.first = i;
            item.second = VehicleImageIds.vehicleImages[i];
            item.third = VehicleImageIds.shadowImages[i];

            items.add(item);
        }

        // On recreation the game goes on with a new round from the score of the rounds done (a
        // round begun is played again); a finished game (15) starts anew.
        if (savedInstanceState != null)
        {
            newGame();
            // For example, a saved 7 gives 7 / 3 = 2, times 3 is 6, so three more rounds reach 15,
            // and a saved 15 gives 15 % 15 = 0. The score is set after newGame because newGame
            // resets it to 0.
            correctAnswers = savedInstanceState.getInt("correct_answers", 0) / 3 * 3 % 15;
        }
        else
        {
            newGame();
        }

        // Ads are set up only when a network is present at creation; otherwise the banner is not
        // made visible and interstitialAd stays null.
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());

        if (networkChecker.isNetworkAvailable())
        {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

            interstitialAd.setAdListener(
                    new AdListener()
                    {
                        @Override
                        public final void onAdClosed()
                        {
                            // Runs the end-of-game celebration held back while the ad was on
                            // screen: winner song 0, confetti, and the retry button after 4000 ms.
                            stopSound();

                            soundIndex = 0;

                            if (soundOn)
                            {
                                if (audioFocusState != AudioState.STATE_FOCUSED)
                                {
                                    final int result = audioManager.requestAudioFocus(audioFocusListener
                                            , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                                    {
                                        audioFocusState = AudioState.STATE_FOCUSED;
                                    }
                                }

                                if (mediaPlayer == null)
                                {
                                    mediaPlayer = MediaPlayer.create(context, songs[soundIndex]);
                                }

                                try
                                {
                                    mediaPlayer.start();
                                }
                                catch (IllegalArgumentException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (IllegalStateException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // The emitter spans from 50 units left of the view to 50 past its
                            // right edge, 50 above the top, so pieces enter across the whole
                            // width.
                            konfettiView.build()
                                    .addColors(new int[]{Color.YELLOW, Color.GREEN, Color.MAGENTA})
                                    .setDirection(0.0, 359.0).setSpeed(1f, 5f).setFadeOutEnabled(true).setTimeToLive(2000L)
                                    .addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE})
                                    .addSizes(new Size[]{new Size(12, 6f)})
                                    .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f).streamFor(300, 5000L);

                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    retryButton.setVisibility(View.VISIBLE);
                                }
                            }, 4000);

                            // Requests the next interstitial so one can be ready for the following
                            // game.
                            loadAd();
                        }
                    });

            // First load; the listener above reloads after every close.
            loadAd();
        }

        // konfettiView is read only from later callbacks, so finding it after the ad setup is
        // still in time.
        konfettiView = findViewById(R.id.viewKonfetti);
    }

    @Override
    public void onDestroy()
    {
        // Releases the player and gives up focus before the activity goes away.
        stopSound();

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Unlike onDestroy, this keeps the player object and only pauses it, but it still gives up
        // focus.
        pauseSound();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reread so the icon and the play checks match the stored value when this screen comes
        // back.
        soundOn = prefs.getBoolean("transition_sound", true);

        updateSoundIcon();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Only the score is saved; pool and the round on screen are rebuilt in onCreate.
        savedInstanceState.putInt("correct_answers", correctAnswers);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches that no view consumed drive particleEmitter. ACTION_DOWN builds a new instance
        // at the touch point, ACTION_MOVE passes the current coordinates and ACTION_UP calls c().
        // Returning true claims the gesture, so its later events arrive here.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN :
            {
                particleEmitter = new d(this, 100, R.drawable.star_pink, 800L);
                particleEmitter.a();
                particleEmitter.a(0.05f, 0.1f);
                particleEmitter.b();
                particleEmitter.a(200L, new AccelerateInterpolator());
                particleEmitter.b((int) event.getX(), (int) event.getY());
                break;
            }
            case MotionEvent.ACTION_MOVE :
            {
                // Uses the instance made at the last ACTION_DOWN.
                particleEmitter.a((int) event.getX(), (int) event.getY());
                break;
            }
            case MotionEvent.ACTION_UP :
            {
                particleEmitter.c();
                break;
            }
        }

        return true;
    }

    /**
     * Handles drag events for one target. It returns true for every event, which keeps the target
     * receiving the rest of the drag, including ACTION_DROP.
     */
    private final class DropListener implements View.OnDragListener
    {
        @Override
        public final boolean onDrag(View targetView, DragEvent event)
        {
            Integer targetTag;

            switch (event.getAction())
            {
                case DragEvent.ACTION_DRAG_STARTED:
                {
                    // Every target's listener gets ACTION_DRAG_STARTED, so this runs once per
                    // target per drag. Each run releases the player made by the run before,
                    // leaving one dragging clip playing.
                    stopSound();

                    // soundIndex is an index into songs: 0 and 1 are the winner songs, 2 the wrong
                    // sound, 4 the correct sound and 6 the dragging sound.
                    soundIndex = 6;

                    if (soundOn)
                    {
                        if (audioFocusState != AudioState.STATE_FOCUSED)
                        {
                            final int result = audioManager.requestAudioFocus(audioFocusListener
                                    , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                            {
                                audioFocusState = AudioState.STATE_FOCUSED;
                            }
                        }

                        if (mediaPlayer == null)
                        {
                            // The player is null after stopSound above, so the dragging clip is
                            // loaded fresh.
                            mediaPlayer = MediaPlayer.create(context, songs[soundIndex]);
                        }

                        try
                        {
                            mediaPlayer.start();
                        }
                        catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IllegalStateException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    break;
                }
                case DragEvent.ACTION_DROP:
                {
                    stopSound();

                    // The local state is the option view that DragStartListener handed to
                    // startDrag.
                    View sourceView = (View) event.getLocalState();
                    sourceView.setVisibility(View.VISIBLE);

                    ImageButton target = (ImageButton) targetView;
                    ImageButton source = (ImageButton) sourceView;

                    targetTag = (Integer) target.getTag();
                    Integer sourceTag = (Integer) source.getTag();

                    // A missing tag ends the drop with no sound and no score change.
                    if(targetTag == null || sourceTag == null)
                    {
                        break;
                    }

                    // Tags are compared by value, so a match means the option and the shadow come
                    // from the same item.
                    if(targetTag.compareTo(sourceTag) != 0)
                    {
                        // Wrong drop: plays song 2 and shakes the option, which stays visible so
                        // it can be dragged again.
                        soundIndex = 2;

                        if (soundOn)
                        {
                            if (audioFocusState != AudioState.STATE_FOCUSED)
                            {
                                final int result = audioManager.requestAudioFocus(audioFocusListener
                                        , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                                {
                                    audioFocusState = AudioState.STATE_FOCUSED;
                                }
                            }

                            if (mediaPlayer == null)
                            {
                                mediaPlayer = MediaPlayer.create(context, songs[soundIndex]);
                            }

                            try
                            {
                                mediaPlayer.start();
                            }
                            catch (IllegalArgumentException e)
                            {
                                e.printStackTrace();
                            }
                            catch (IllegalStateException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.incorrect_shake);
                        findViewById(source.getId()).startAnimation(anim);

                        return true;
                    }

                    // Correct drop: plays song 4, counts the answer and reveals the vehicle image
                    // on the target.
                    soundIndex = 4;

                    if (soundOn)
                    {
                        if (audioFocusState != AudioState.STATE_FOCUSED)
                        {
                            final int result = audioManager.requestAudioFocus(audioFocusListener
                                    , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                            {
                                audioFocusState = AudioState.STATE_FOCUSED;
                            }
                        }

                        if (mediaPlayer == null)
                        {
                            mediaPlayer = MediaPlayer.create(context, songs[soundIndex]);
                        }

                        try
                        {
                            mediaPlayer.start();
                        }
                        catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IllegalStateException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    correctAnswers++;

                    // targetTag is the vehicle image resource, so the shadow is replaced by the
                    // matching picture.
                    target.setImageResource(targetTag);

                    // Two d instances are built the same way apart from the drawable, and each is
                    // given the target and 70.
                    d pinkEmitter = new d(DragDropShadowMultiActivity.this, 100, R.drawable.star_pink, 800L);
                    pinkEmitter.a();
                    pinkEmitter.a(0.1f, 0.25f);
                    pinkEmitter.b();
                    pinkEmitter.a(200L, new AccelerateInterpolator());
                    pinkEmitter.a(target, 70);

                    d whiteEmitter = new d(DragDropShadowMultiActivity.this, 100, R.drawable.star_white, 800L);
                    whiteEmitter.a();
                    whiteEmitter.a(0.1f, 0.25f);
                    whiteEmitter.b();
                    whiteEmitter.a(200L, new AccelerateInterpolator());
                    whiteEmitter.a(target, 70);

                    // Hiding the option stops it from being dragged again in this round.
                    findViewById(source.getId()).setVisibility(View.INVISIBLE);

                    // For example, correctAnswers of 3, 6, 9 or 12 gives 0 and ends a round; 15
                    // also gives 0 but is handled first as the end of the game.
                    int mod = correctAnswers % 3;

                    // All five rounds done: show the interstitial if ready, else celebrate directly
                    if (correctAnswers == 15 )
                    {
                        // When the ad is shown, the celebration and retry button come from
                        // onAdClosed instead.
                        if (interstitialAd != null && interstitialAd.isLoaded())
                        {
                            interstitialAd.show();
                        }
                        else
                        {
                            // Same celebration as onAdClosed, used when no ad is ready or no
                            // network was found.
                            stopSound();

                            soundIndex = 0;

                            if (soundOn)
                            {
                                if (audioFocusState != AudioState.STATE_FOCUSED)
                                {
                                    final int result = audioManager.requestAudioFocus(audioFocusListener
                                            , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                                    {
                                        audioFocusState = AudioState.STATE_FOCUSED;
                                    }
                                }

                                if (mediaPlayer == null)
                                {
                                    mediaPlayer = MediaPlayer.create(context, songs[soundIndex]);
                                }

                                try
                                {
                                    mediaPlayer.start();
                                }
                                catch (IllegalArgumentException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (IllegalStateException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            konfettiView.build()
                                    .addColors(new int[]{Color.YELLOW, Color.GREEN, Color.MAGENTA})
                                    .setDirection(0.0, 359.0).setSpeed(1f, 5f).setFadeOutEnabled(true).setTimeToLive(2000L)
                                    .addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE})
                                    .addSizes(new Size[]{new Size(12, 6f)})
                                    .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f).streamFor(300, 5000L);

                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    retryButton.setVisibility(View.VISIBLE);
                                }
                            }, 4000);
                        }

                        // Breaking here keeps setupRound from running on the pool that five rounds
                        // have emptied.
                        break;
                    }

                    // The round still has options left, so nothing more happens until the next
                    // drop.
                    if (mod != 0)
                    {
                        break;
                    }

                    // Stops the correct-drop clip so the round-end song 1 can be created in its
                    // place.
                    stopSound();

                    soundIndex = 1;

                    if (soundOn)
                    {
                        if (audioFocusState != AudioState.STATE_FOCUSED)
                        {
                            final int result = audioManager.requestAudioFocus(audioFocusListener
                                    , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                            {
                                audioFocusState = AudioState.STATE_FOCUSED;
                            }
                        }

                        if (mediaPlayer == null)
                        {
                            mediaPlayer = MediaPlayer.create(context, songs[soundIndex]);
                        }

                        try
                        {
                            mediaPlayer.start();
                        }
                        catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IllegalStateException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // A single burst of 100 pieces from the middle of the view's width, a third of
                    // the way down.
                    konfettiView.build()
                            .addColors(new int[]{Color.YELLOW, Color.GREEN, Color.MAGENTA})
                            .setDirection(0.0, 359.0).setSpeed(1f, 5f).setFadeOutEnabled(true).setTimeToLive(2000L)
                            .addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE})
                            .addSizes(new Size[]{new Size(12, 6f)})
                            .setPosition(konfettiView.getX() + konfettiView.getWidth() / 2
                                    , konfettiView.getY() + konfettiView.getHeight() / 3)
                                    .burst(100);

                    // The delay lets the revealed image, sound and confetti show before setupRound
                    // replaces all three pairs.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setupRound();
                        }
                    }, 2500);

                    break;
                }
                default:
                    break;
            }

            return true;
        }
    }

    /**
     * Starts a system drag on touch down, with the view as both its drag shadow and the local
     * state that DropListener reads; the clip data is empty because only the local state is used.
     * Other actions return false, so they are not consumed.
     */
    private final class DragStartListener implements View.OnTouchListener
    {
        @Override
        public final boolean onTouch(View sourceView, MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                sourceView.startDrag(ClipData.newPlainText("", "")
                        , new View.DragShadowBuilder(sourceView)
                        , sourceView, 0);

                return true;
            }
            else
            {
                return false;
            }
        }
    }



    /**
     * Releases the player and nulls the field; every play path relies on a null field to create a
     * fresh player for the new soundIndex.
     */
    private void stopSound()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Focus is given up only when a player existed; with no player the focus state is left
            // as it is.
            abandonAudioFocus();
            mediaPlayer = null;
        }
    }

    /**
     * Pauses the player but keeps it, unlike stopSound, and gives up focus.
     */
    private void pauseSound()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.pause();
            abandonAudioFocus();
        }
    }

    /**
     * Leaves audioFocusState as FOCUSED when the system does not grant the abandon request, so the
     * next play will not request focus again.
     */
    private void abandonAudioFocus()
    {
        if (audioFocusState == AudioState.STATE_FOCUSED)
        {
            final int result = audioManager.abandonAudioFocus(audioFocusListener);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                audioFocusState = AudioState.STATE_IDLE;
            }
        }
    }

}
