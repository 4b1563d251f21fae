package media.chunk;

import a1.n_2;

import i2.g_2;
import i2.j_2;

import j2.a_2;

public abstract class BaseMediaChunk extends Chunk {

  public final long chunkIndex;

  public BaseMediaChunk(g_2 dataSource, j_2 dataSpec, n_2 trackFormat,
      int trackSelectionReason, Object trackSelectionData, long startTimeUs, long endTimeUs,
      long chunkIndex) {
    // The type passed up is always 1 for this class.
    super(dataSource, dataSpec, 1, trackFormat, trackSelectionReason,
        trackSelectionData, startTimeUs, endTimeUs);
    a_2.e(trackFormat);
    this.chunkIndex = chunkIndex;
  }

  /**
   * Treats chunk indices as consecutive: the chunk after index 5 is index 6.
   */
  public long getNextChunkIndex() {
    return chunkIndex + 1;
  }
}
