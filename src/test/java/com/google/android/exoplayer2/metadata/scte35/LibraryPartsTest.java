/*
 * Runs three groups of library code under Robolectric. The first loads a ByteArrayChunk from an
 * in-memory source, with and without cancellation, and checks BaseMediaChunk timing. The second
 * checks which errors make ChunkedTrackBlacklistUtil blacklist a track and for how long, timed
 * with the shadow clock. The third checks TimeSignalCommand parsing and parcelling, and what
 * ObjectWrapper.Stub.asInterface returns.
 */
package com.google.android.exoplayer2.metadata.scte35;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import app.wrapper.ObjectWrapper;
import app.wrapper.ObjectWrapperProxy;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import java.io.IOException;
import java.time.Duration;
import media.chunk.BaseMediaChunk;
import media.chunk.ByteArrayChunk;
import media.chunk.ChunkedTrackBlacklistUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The library parts nothing in the app calls: media/chunk, TimeSignalCommand, app/wrapper. In its package for parseFromSection. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

  /**
   * Every chunk here is built on this spec, and its URI is never contacted because the sources
   * serve bytes from memory.
   */
  private static final DataSpec SPEC = new DataSpec(Uri.parse("http://127.0.0.1/chunk"));

  /** An in-memory data source that hands out at most 1000 bytes a read. */
  private static class MemorySource implements DataSource {
    final byte[] data;
    int position;
    boolean closed;
    /**
     * Runs before every read, including the one that reports the end, so a test can act in the
     * middle of a load.
     */
    Runnable onRead = () -> {};

    MemorySource(byte[] data) {
      this.data = data;
    }

    @Override public long open(DataSpec dataSpec) {
      // Reopening starts again from the first byte.
      position = 0;
      return data.length;
    }

    @Override public int read(byte[] buffer, int offset, int readLength) {
      onRead.run();
      if (position == data.length) {
        return -1;
      }
      // So 40000 bytes arrive in 40 reads of 1000, and the 41st read returns -1.
      int n = Math.min(Math.min(readLength, 1000), data.length - position);
      System.arraycopy(data, position, buffer, offset, n);
      position += n;
      return n;
    }

    @Override public void close() {
      closed = true;
    }
  }

  private static Format format(String id) {
    return Format.createTextSampleFormat(id, null, null, 0, 0, null, null, 0);
  }

  private static class RecordingChunk extends ByteArrayChunk {
    byte[] consumed;

    RecordingChunk(DataSource source) {
      super(source, SPEC, 3, format("t"), 0, null, null);
    }

    @Override protected void consume(byte[] data, int limit) {
      // Copies only the first limit bytes, which the test then compares to the source.
      consumed = java.util.Arrays.copyOf(data, limit);
    }
  }

  @Test
  public void byteArrayChunkLoadsWholeSourceOrNothingWhenCancelled() throws IOException {
    byte[] data = new byte[40000];
    for (int i = 0; i < data.length; i++) {
      // Multiplying the index by 31 gives varied bytes, so a byte out of place fails the array
      // check.
      data[i] = (byte) (i * 31);
    }
    MemorySource source = new MemorySource(data);
    RecordingChunk chunk = new RecordingChunk(source);
    chunk.load();
    assertArrayEquals(data, chunk.consumed);
    assertEquals(40000, chunk.getBytesLoaded());
    assertTrue(source.closed);
    assertEquals(0, chunk.getDurationUs());

    MemorySource cancelled = new MemorySource(data);
    RecordingChunk cancelledChunk = new RecordingChunk(cancelled);
    // Cancelling from inside the first read makes load stop before consume is called, and the
    // source still ends closed.
    cancelled.onRead = cancelledChunk::cancelLoad;
    cancelledChunk.load();
    assertTrue(cancelledChunk.isLoadCanceled());
    assertNull(cancelledChunk.consumed);
    assertTrue(cancelled.closed);

    BaseMediaChunk media = new BaseMediaChunk(source, SPEC, format("m"), 0, null, 1000, 3500, 5) {
      @Override public long getBytesLoaded() { return 0; }
      @Override public void load() {}
      @Override public boolean isLoadCanceled() { return false; }
      @Override public void cancelLoad() {}
    };
    // The duration is end minus start, 3500 - 1000 = 2500, and the next index is the chunk index 5
    // plus one.
    assertEquals(2500, media.getDurationUs());
    assertEquals(6, media.getNextChunkIndex());
  }

  @Test
  public void only404And410BlacklistTheTrackForAMinute() {
    TrackSelection selection = new TrackSelection(format("low"), format("high"));
    // A 500 response and a plain IOException both leave track 0 selectable.
    assertFalse(ChunkedTrackBlacklistUtil.blacklistTrack(selection, 0, new InvalidResponseCodeException(500), 1000));
    assertFalse(ChunkedTrackBlacklistUtil.maybeBlacklistTrack(selection, 0, new IOException()));
    // Track 0 was left alone, so track 1 can go; track 0 is then the last one left.
    assertTrue(ChunkedTrackBlacklistUtil.maybeBlacklistTrack(selection, 1, new InvalidResponseCodeException(404)));
    assertFalse(ChunkedTrackBlacklistUtil.blacklistTrack(selection, 0, new InvalidResponseCodeException(410), 10));
    // Track 1's blacklist lasts 60000 ms: at 59999 it still holds, so track 0 is still refused,
    // and one more millisecond frees track 1 and lets track 0 go.
    ShadowSystemClock.advanceBy(Duration.ofMillis(59999));
    assertFalse(ChunkedTrackBlacklistUtil.blacklistTrack(selection, 0, new InvalidResponseCodeException(410), 10));
    ShadowSystemClock.advanceBy(Duration.ofMillis(1));
    assertTrue(ChunkedTrackBlacklistUtil.blacklistTrack(selection, 0, new InvalidResponseCodeException(410), 10));
  }

  @Test
  public void timeSignalReadsBytesAndSurvivesParcel() {
    // 0x81 sets the flag and the 33rd bit: 0x100000005 + 0x1FFFFFFFF wraps to 0x100000004.
    TimeSignalCommand signal = TimeSignalCommand.parseFromSection(new ParsableByteArray(new byte[] {(byte) 0x81, 0, 0, 0, 5}), 0x1FFFFFFFFL, new TimestampAdjuster(5000));
    assertEquals(0x100000004L, signal.ptsTime);
    assertEquals(5000, signal.playbackPositionUs);

    // 0x7F clears the top bit of the first byte, so no time is given and both values stay
    // C.TIME_UNSET.
    TimeSignalCommand noTime = TimeSignalCommand.parseFromSection(new ParsableByteArray(new byte[] {0x7F, 0, 0, 0, 5}), 7, new TimestampAdjuster(5000));
    assertEquals(C.TIME_UNSET, noTime.ptsTime);
    assertEquals(C.TIME_UNSET, noTime.playbackPositionUs);

    Parcel parcel = Parcel.obtain();
    signal.writeToParcel(parcel, 0);
    // Rewinding to 0 makes createFromParcel read what writeToParcel just wrote.
    parcel.setDataPosition(0);
    TimeSignalCommand back = TimeSignalCommand.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    assertEquals(0x100000004L, back.ptsTime);
    assertEquals(5000, back.playbackPositionUs);
  }

  @Test
  public void asInterfaceGivesNullLocalStubOrProxy() {
    assertNull(ObjectWrapper.Stub.asInterface(null));
    ObjectWrapper.Stub stub = new ObjectWrapper.Stub() {};
    // A stub asked about itself returns itself, because it is its own local interface.
    assertSame(stub, ObjectWrapper.Stub.asInterface(stub));

    // A binder from another process holds no local interface.
    Binder remote = new Binder() {
      @Override public IInterface queryLocalInterface(String descriptor) {
        return null;
      }
    };
    // With no local interface, asInterface wraps the binder in an ObjectWrapperProxy that hands
    // back the same binder.
    ObjectWrapper proxy = ObjectWrapper.Stub.asInterface(remote);
    assertTrue(proxy instanceof ObjectWrapperProxy);
    assertSame(remote, proxy.asBinder());
    assertEquals("com.google.android.gms.dynamic.IObjectWrapper", stub.getInterfaceDescriptor());
  }
}
