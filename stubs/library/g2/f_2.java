/*
 * Stand-in for a track selection of the media library (not served here): a fixed list of track
 * formats, any of which can be blacklisted for a time, unless it is the last one not blacklisted.
 */
package g2;

import a1.n_2;

import android.os.SystemClock;

public class f_2 {

  private final n_2[] formats;
  private final long[] blacklistUntilTimes;

  public f_2(n_2... formats) {
    this.formats = formats;
    this.blacklistUntilTimes = new long[formats.length];
  }

  /** Blacklists the track at index for blacklistDurationMs; false if no other track is left. */
  public final boolean a(int index, long blacklistDurationMs) {
    long nowMs = SystemClock.elapsedRealtime();
    boolean canBlacklist = false;
    for (int i = 0; i < formats.length && !canBlacklist; i++) {
      canBlacklist = i != index && blacklistUntilTimes[i] <= nowMs;
    }
    if (!canBlacklist) {
      return false;
    }
    blacklistUntilTimes[index] = Math.max(blacklistUntilTimes[index], nowMs + blacklistDurationMs);
    return true;
  }

  /** The format of the track at index. */
  public final n_2 h(int index) {
    return formats[index];
  }
}
