/*
 * Base for loadable media units: holds the source, the request, a type code, track format and
 * selection details, and a time span, leaving loading and progress reporting to subclasses.
 */
package media.chunk;

import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.Loader;

import com.google.android.exoplayer2.util.Assertions;

public abstract class Chunk implements Loader.Loadable {

  public final long endTimeUs;
  public final long startTimeUs;
  public final int trackSelectionReason;
  public final Object trackSelectionData;
  public final Format trackFormat;
  public final DataSpec dataSpec;

  protected final DataSource dataSource;

  public final int type;

  public Chunk(DataSource dataSource, DataSpec dataSpec, int type, Format trackFormat,
      int trackSelectionReason, Object trackSelectionData, long startTimeUs, long endTimeUs) {
    // Only source and request are null-checked here; trackFormat and trackSelectionData may be
    // null.
    this.dataSource = Assertions.checkNotNull(dataSource);
    this.dataSpec = Assertions.checkNotNull(dataSpec);
    this.type = type;
    this.trackFormat = trackFormat;
    this.trackSelectionReason = trackSelectionReason;
    this.trackSelectionData = trackSelectionData;
    this.startTimeUs = startTimeUs;
    this.endTimeUs = endTimeUs;
  }

  /**
   * Plain difference of the two times; when both hold the same value, as ByteArrayChunk passes,
   * the result is 0.
   */
  public final long getDurationUs() {
    return endTimeUs - startTimeUs;
  }

  public abstract long getBytesLoaded();

}
