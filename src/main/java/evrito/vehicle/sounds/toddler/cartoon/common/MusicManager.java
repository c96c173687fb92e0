/*
 * Plays looping background music for numbered tracks from one static, process-wide cache of media
 * players. currentTrack is -1 when nothing plays, and previousTrack remembers the last track, so
 * after a pause, calling play with -1 resumes it. releaseAll stops and frees every player and
 * empties the cache, after which play creates fresh ones.
 */
package evrito.vehicle.sounds.toddler.cartoon.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import evrito.vehicle.sounds.toddler.cartoon.R;

import java.util.Collection;
import java.util.HashMap;

public final class MusicManager {
  private static final HashMap<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();
  private static int currentTrack = -1;
  private static int previousTrack = -1;

  public static void pauseAll() {
    for (MediaPlayer player : players.values()) {
      if (player.isPlaying()) player.pause();
    }
    if (currentTrack != -1) previousTrack = currentTrack;
    currentTrack = -1;
  }

  public static void play(final Context context, int track) {
    // A track already playing wins, and the call is ignored until pauseAll or releaseAll sets
    // currentTrack back to -1.
    if (currentTrack >= 0) return;
    // Example: play(ctx, 1) then pauseAll() leaves previousTrack at 1, and play(ctx, -1) resumes
    // the cached track-1 player. With no previous track, -1 equals currentTrack and the next check
    // returns.
    if (track == -1) track = previousTrack;
    if (currentTrack == track) return;

    if (currentTrack != -1) {
      previousTrack = currentTrack;
      // Pause the music currently playing.
      MusicManager.pauseAll();
    }

    // Set the current track.
    currentTrack = track;
    // Get the next track.
    MediaPlayer player = players.get(track);
    if (player == null) {
      // Tracks 0 to 2 each have their own song and volume, and any other number gets the main-menu
      // song at full volume.
      switch (track) {
        case 0:
          player = MediaPlayer.create(context, R.raw.song_main_menu);
          player.setVolume(0.3f, 0.3f);
          break;
        case 1:
          player = MediaPlayer.create(context, R.raw.asong_spring);
          player.setVolume(1f, 1f);
          break;
        case 2:
          player = MediaPlayer.create(context, R.raw.asong_summer);
          player.setVolume(0.6f, 0.6f);
          break;
        default:
          player = MediaPlayer.create(context, R.raw.song_main_menu);
          player.setVolume(1f, 1f);
          break;
        }
      // Each player is cached under its track; later calls resume it instead of creating a new
      // one.
      players.put(track, player);

      try {
          player.setLooping(true);
          player.start();
      } catch (Exception e) {
        // A failure to start is only logged; the player stays cached, and a later play call tries
        // start again.
        Log.e("MusicManager", e.getMessage(), e);
      }
    } else if (!player.isPlaying()) player.start();
  }

  public static void releaseAll() {
    Collection<MediaPlayer> collection = players.values();
    for (MediaPlayer player : collection) {
       if (player == null) continue;
       try {
          if (player.isPlaying()) player.stop();
          player.release();
       } catch (Exception e) {
       }
    }
    // Dispose of the players.
    collection.clear();
    if (currentTrack != -1) previousTrack = currentTrack;
    currentTrack = -1;
  }
}
