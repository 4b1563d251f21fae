package r1;

import android.os.Parcel;
import android.os.Parcelable;

import j2.m_2;
import j2.v_2;

/**
 * Holds two longs read and written in the same order, first b then c; the creator and
 * writeToParcel must keep that order in step.
 */
public final class g_2 extends b_2 {

    public static final Parcelable.Creator<g_2> CREATOR = new Parcelable.Creator<g_2>() {
        public g_2 createFromParcel(Parcel parcel) {
            return new g_2(parcel.readLong(), parcel.readLong());
        }

        public g_2[] newArray(int size) {
            return new g_2[size];
        }
    };

    private g_2(long start, long end) {
        this.b = start;
        this.c = end;
    }

    static g_2 j(m_2 in, long firstStsSampleOffset, v_2 timebase) {
        long subsampleOffset = k(in, firstStsSampleOffset);
        long subsampleDuration = timebase.b(subsampleOffset);
        return new g_2(subsampleOffset, subsampleDuration);
    }

    static long k(m_2 in, long firstStsSampleOffset) {
        long flags = in.x();
        long sampleOffset = firstStsSampleOffset;
        // Without bit 0x80 there is no sample number, so a fixed sentinel offset is returned
        // instead of one built from the base.
        if ((flags & 0x80) !=  0) {
            // Bit 0 of the flag byte is the top bit of a 33-bit number; the next read gives the
            // low 32 bits, e.g. flags 0x81 and 5 give 0x100000005.
            long sampleNumber = (flags & 1) << 32;
            sampleNumber |= in.z();
            // The value wraps around at 33 bits
            sampleOffset = (sampleOffset + sampleNumber) & 0x1ffffffffL;
        } else {
            sampleOffset = -9223372036854775807L;
        }
        return sampleOffset;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(b);
        dest.writeLong(c);
    }

    public final long b;
    public final long c;

}
