/*
 * Stand-in for the parsable byte array of the media library (not served here): big-endian reads
 * of an unsigned byte and an unsigned int from a position that moves on.
 */
package j2;

public final class m_2 {

  private final byte[] data;
  private int position;

  public m_2(byte[] data) {
    this.data = data;
  }

  /** Reads an unsigned byte. */
  public int x() {
    return data[position++] & 0xFF;
  }

  /** Reads an unsigned 32-bit int. */
  public long z() {
    long value = 0;
    for (int i = 0; i < 4; i++) {
      value = (value << 8) | x();
    }
    return value;
  }
}
