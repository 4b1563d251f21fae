package media.chunk;

import a1.n_2;

import i2.g_2;
import i2.j_2;
import i2.s_2;

import j2.a_2;

/**
 * All fields are final and set once in the constructor, so a chunk never changes after it is
 * built.
 */
public abstract class Chunk implements s_2.c_2 {

  public final long endTimeUs;
  public final long startTimeUs;
  public final int trackSelectionReason;
  public final Object trackSelectionData;
  public final n_2 trackFormat;
  public final j_2 dataSpec;

  protected final g_2 dataSource;

  public final int type;

  public Chunk(g_2 dataSource, j_2 dataSpec, int type, n_2 trackFormat,
      int trackSelectionReason, Object trackSelectionData, long startTimeUs, long endTimeUs) {
    this.dataSource = a_2.e(dataSource);
    this.dataSpec = a_2.e(dataSpec);
    this.type = type;
    this.trackFormat = trackFormat;
    this.trackSelectionReason = trackSelectionReason;
    this.trackSelectionData = trackSelectionData;
    this.startTimeUs = startTimeUs;
    this.endTimeUs = endTimeUs;
  }

  /**
   * When both times hold the same sentinel, as in ByteArrayChunk, the result is 0. For example,
   * -9223372036854775807 minus -9223372036854775807 gives 0.
   */
  public final long getDurationUs() {
    return endTimeUs - startTimeUs;
  }

  public abstract long getBytesLoaded();

}
