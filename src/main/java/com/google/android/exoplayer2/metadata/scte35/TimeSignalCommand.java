package com.google.android.exoplayer2.metadata.scte35;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;

/**
 * Holds two longs read and written in the same order, first ptsTime then playbackPositionUs; the
 * creator and writeToParcel must keep that order in step.
 */
public final class TimeSignalCommand extends SpliceCommand {

    public static final Parcelable.Creator<TimeSignalCommand> CREATOR = new Parcelable.Creator<TimeSignalCommand>() {
        public TimeSignalCommand createFromParcel(Parcel parcel) {
            return new TimeSignalCommand(parcel.readLong(), parcel.readLong());
        }

        public TimeSignalCommand[] newArray(int size) {
            return new TimeSignalCommand[size];
        }
    };

    private TimeSignalCommand(long ptsTime, long playbackPositionUs) {
        this.ptsTime = ptsTime;
        this.playbackPositionUs = playbackPositionUs;
    }

    static TimeSignalCommand parseFromSection(ParsableByteArray sectionData, long ptsAdjustment, TimestampAdjuster timestampAdjuster) {
        long ptsTime = parseSpliceTime(sectionData, ptsAdjustment);
        long playbackPositionUs = timestampAdjuster.adjustTsTimestamp(ptsTime);
        return new TimeSignalCommand(ptsTime, playbackPositionUs);
    }

    static long parseSpliceTime(ParsableByteArray sectionData, long ptsAdjustment) {
        long flags = sectionData.readUnsignedByte();
        long ptsTime = ptsAdjustment;
        // Without bit 0x80 there is no splice time, so C.TIME_UNSET is returned instead of one
        // built from the adjustment.
        if ((flags & 0x80) !=  0) {
            // Bit 0 of the flag byte is the top bit of a 33-bit number; the next read gives the
            // low 32 bits, e.g. flags 0x81 and 5 give 0x100000005.
            long pts = (flags & 1) << 32;
            pts |= sectionData.readUnsignedInt();
            // The value wraps around at 33 bits
            ptsTime = (ptsTime + pts) & 0x1ffffffffL;
        } else {
            ptsTime = C.TIME_UNSET;
        }
        return ptsTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ptsTime);
        dest.writeLong(playbackPositionUs);
    }

    public final long ptsTime;
    public final long playbackPositionUs;

}
