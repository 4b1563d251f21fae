/* Stand-in for ExoPlayer 2's Format (not served here): the text track format of a side-loaded subtitle,
 * also the track format the chunk files pass around and print. */
package com.google.android.exoplayer2;

public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final String language;

    private Format(String id, String sampleMimeType, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.language = language;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
            int selectionFlags, String language, Object drmInitData, long subsampleOffsetUs) {
        return new Format(id, sampleMimeType, language);
    }

    @Override
    public String toString() {
        return "Format(" + id + ")";
    }
}
