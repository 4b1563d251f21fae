package r1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import a1.n_2;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import app.wrapper.ObjectWrapper;
import app.wrapper.ObjectWrapperProxy;
import g2.f_2;
import i2.j_2;
import i2.r_2;
import j2.m_2;
import j2.v_2;
import java.io.IOException;
import java.time.Duration;
import media.chunk.BaseMediaChunk;
import media.chunk.ByteArrayChunk;
import media.chunk.ChunkedTrackBlacklistUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The library parts nothing in the app calls: media/chunk, r1, app/wrapper. In package r1 for g_2.j. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

  private static final long UNSET = -9223372036854775807L;
  private static final j_2 SPEC = new j_2(Uri.parse("http://127.0.0.1/chunk"));

  /** An in-memory data source (i2.g_2; g_2 here is r1.g_2) that hands out at most 1000 bytes a read. */
  private static class MemorySource implements i2.g_2 {
    final byte[] data;
    int position;
    boolean closed;
    Runnable onRead = () -> {};

    MemorySource(byte[] data) {
      this.data = data;
    }

    @Override public long c(j_2 dataSpec) {
      position = 0;
      return data.length;
    }

    @Override public int a(byte[] buffer, int offset, int readLength) {
      onRead.run();
      if (position == data.length) {
        return -1;
      }
      int n = Math.min(Math.min(readLength, 1000), data.length - position);
      System.arraycopy(data, position, buffer, offset, n);
      position += n;
      return n;
    }

    @Override public void close() {
      closed = true;
    }
  }

  private static class RecordingChunk extends ByteArrayChunk {
    byte[] consumed;

    RecordingChunk(i2.g_2 source) {
      super(source, SPEC, 3, new n_2("t"), 0, null, null);
    }

    @Override protected void consume(byte[] data, int limit) {
      consumed = java.util.Arrays.copyOf(data, limit);
    }
  }

  @Test
  public void byteArrayChunkLoadsWholeSourceOrNothingWhenCancelled() throws IOException {
    byte[] data = new byte[40000];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) (i * 31);
    }
    MemorySource source = new MemorySource(data);
    RecordingChunk chunk = new RecordingChunk(source);
    chunk.a();
    assertArrayEquals(data, chunk.consumed);
    assertEquals(40000, chunk.getBytesLoaded());
    assertTrue(source.closed);
    assertEquals(0, chunk.getDurationUs());

    MemorySource cancelled = new MemorySource(data);
    RecordingChunk cancelledChunk = new RecordingChunk(cancelled);
    cancelled.onRead = cancelledChunk::c;
    cancelledChunk.a();
    assertTrue(cancelledChunk.b());
    assertNull(cancelledChunk.consumed);
    assertTrue(cancelled.closed);

    BaseMediaChunk media = new BaseMediaChunk(source, SPEC, new n_2("m"), 0, null, 1000, 3500, 5) {
      @Override public long getBytesLoaded() { return 0; }
      @Override public void a() {}
      @Override public boolean b() { return false; }
      @Override public void c() {}
    };
    assertEquals(2500, media.getDurationUs());
    assertEquals(6, media.getNextChunkIndex());
  }

  @Test
  public void only404And410BlacklistTheTrackForAMinute() {
    f_2 selection = new f_2(new n_2("low"), new n_2("high"));
    assertFalse(ChunkedTrackBlacklistUtil.blacklistTrack(selection, 0, new r_2.d_2(500), 1000));
    assertFalse(ChunkedTrackBlacklistUtil.maybeBlacklistTrack(selection, 0, new IOException()));
    // Track 0 was left alone, so track 1 can go; track 0 is then the last one left.
    assertTrue(ChunkedTrackBlacklistUtil.maybeBlacklistTrack(selection, 1, new r_2.d_2(404)));
    assertFalse(ChunkedTrackBlacklistUtil.blacklistTrack(selection, 0, new r_2.d_2(410), 10));
    ShadowSystemClock.advanceBy(Duration.ofMillis(59999));
    assertFalse(ChunkedTrackBlacklistUtil.blacklistTrack(selection, 0, new r_2.d_2(410), 10));
    ShadowSystemClock.advanceBy(Duration.ofMillis(1));
    assertTrue(ChunkedTrackBlacklistUtil.blacklistTrack(selection, 0, new r_2.d_2(410), 10));
  }

  @Test
  public void timeSignalReadsBytesAndSurvivesParcel() {
    // 0x81 sets the flag and the 33rd bit: 0x100000005 + 0x1FFFFFFFF wraps to 0x100000004.
    g_2 signal = g_2.j(new m_2(new byte[] {(byte) 0x81, 0, 0, 0, 5}), 0x1FFFFFFFFL, new v_2(5000));
    assertEquals(0x100000004L, signal.b);
    assertEquals(5000, signal.c);

    g_2 noTime = g_2.j(new m_2(new byte[] {0x7F, 0, 0, 0, 5}), 7, new v_2(5000));
    assertEquals(UNSET, noTime.b);
    assertEquals(UNSET, noTime.c);

    Parcel parcel = Parcel.obtain();
    signal.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    g_2 back = g_2.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    assertEquals(0x100000004L, back.b);
    assertEquals(5000, back.c);
  }

  @Test
  public void asInterfaceGivesNullLocalStubOrProxy() {
    assertNull(ObjectWrapper.Stub.asInterface(null));
    ObjectWrapper.Stub stub = new ObjectWrapper.Stub() {};
    assertSame(stub, ObjectWrapper.Stub.asInterface(stub));

    // A binder from another process holds no local interface.
    Binder remote = new Binder() {
      @Override public IInterface queryLocalInterface(String descriptor) {
        return null;
      }
    };
    ObjectWrapper proxy = ObjectWrapper.Stub.asInterface(remote);
    assertTrue(proxy instanceof ObjectWrapperProxy);
    assertSame(remote, proxy.asBinder());
    assertEquals(stub.getInterfaceDescriptor(), ((ObjectWrapperProxy) proxy).getInterfaceDescriptor());
  }
}
