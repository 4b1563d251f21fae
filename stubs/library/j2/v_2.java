/*
 * Stand-in for the timestamp adjuster of the media library (not served here). b(pts) turns a
 * 90 kHz timestamp that wraps at 33 bits into microseconds: each one is unwrapped to the wrap
 * nearest the previous one, and an offset makes the first one come out as firstSampleTimestampUs.
 * The unset value -9223372036854775807 passes through.
 */
package j2;

public final class v_2 {

  private static final long TIME_UNSET = -9223372036854775807L;
  private static final long MAX_PTS_PLUS_ONE = 0x200000000L;

  private final long firstSampleTimestampUs;
  private long timestampOffsetUs;
  private long lastPts = TIME_UNSET;

  public v_2(long firstSampleTimestampUs) {
    this.firstSampleTimestampUs = firstSampleTimestampUs;
  }

  public long b(long pts90Khz) {
    if (pts90Khz == TIME_UNSET) {
      return TIME_UNSET;
    }
    if (lastPts == TIME_UNSET) {
      timestampOffsetUs = firstSampleTimestampUs - pts90Khz * 1000000 / 90000;
    } else {
      long wraps = (lastPts + MAX_PTS_PLUS_ONE / 2) / MAX_PTS_PLUS_ONE;
      long below = pts90Khz + MAX_PTS_PLUS_ONE * (wraps - 1);
      long above = pts90Khz + MAX_PTS_PLUS_ONE * wraps;
      pts90Khz = Math.abs(below - lastPts) < Math.abs(above - lastPts) ? below : above;
    }
    lastPts = pts90Khz;
    return pts90Khz * 1000000 / 90000 + timestampOffsetUs;
  }
}
