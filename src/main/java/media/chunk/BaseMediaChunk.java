/*
 * Chunk subtype that records its position in a chunk sequence and rejects a null format, though
 * only after Chunk has already stored it.
 */
package media.chunk;

import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.util.Assertions;

public abstract class BaseMediaChunk extends Chunk {

  public final long chunkIndex;

  public BaseMediaChunk(DataSource dataSource, DataSpec dataSpec, Format trackFormat,
      int trackSelectionReason, Object trackSelectionData, long startTimeUs, long endTimeUs,
      long chunkIndex) {
    // Every instance reports type 1 to Chunk.
    super(dataSource, dataSpec, 1, trackFormat, trackSelectionReason,
        trackSelectionData, startTimeUs, endTimeUs);
    Assertions.checkNotNull(trackFormat);
    this.chunkIndex = chunkIndex;
  }

  /**
   * One past this position, e.g. 7 gives 8; Long.MAX_VALUE would wrap negative.
   */
  public long getNextChunkIndex() {
    return chunkIndex + 1;
  }
}
