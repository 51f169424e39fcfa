/*
 * Decodes strings with AES-128 run as an output-feedback keystream. The first decrypt call builds
 * the S-box, four round tables and the 44-word key schedule into the shared tables array. Each
 * call then starts from the same fixed 128-bit state, encrypts it once per eight characters and
 * XORs its 16-bit halves into the text, so applying the routine to its own output restores the
 * input.
 */
package com.mp3.music.download.free.mix;

public class AesStringDecoder
{
  /**
   * Index 0 is the S-box, 1 to 4 the rotated round tables, 5 the round keys and 6 the starting
   * state.
   */
  private static Object[] tables;

  private static final int rotateRight(int value, int distance)
  {
    // A negative shift count is masked to its low five bits, so rotateRight(0x11223344, 8) gives
    // 0x44112233.
    return value >>> distance | value << -distance;
  }

  // applies the S-box to every byte of the word
  private static final int substituteWord(byte[] sbox, int word)
  {
    return sbox[(word >> 24 & 0xFF)] << 24 | sbox[(word >> 16 & 0xFF)] << 16 & 0xFF0000 | sbox[(word >> 8 & 0xFF)] << 8 & 0xFF00 | sbox[(word & 0xFF)] & 0xFF;
  }

  static final String decrypt(String encoded)
  {
    if (tables == null)
      initTables();
    // The state is copied into locals, so tables[6] never changes and every call uses the same
    // keystream.
    int[] initialState = (int[])tables[6];
    int s0 = initialState[0];
    int s1 = initialState[1];
    int s2 = initialState[2];
    int s3 = initialState[3];
    int[] roundKeys = (int[])tables[5];
    int[] table0 = (int[])tables[1];
    int[] table1 = (int[])tables[2];
    int[] table2 = (int[])tables[3];
    int[] table3 = (int[])tables[4];
    byte[] sbox = (byte[])tables[0];
    char[] chars = encoded.toCharArray();
    int length = chars.length;
    for (int pos = 0; pos < length; pos++)
    {
      // every 8 characters the 128-bit keystream block is encrypted again
      if (pos % 8 == 0)
      {
        int a0 = s0 ^ roundKeys[0];
        int a1 = s1 ^ roundKeys[1];
        int a2 = s2 ^ roundKeys[2];
        int a3 = roundKeys[3] ^ s3;
        int k;
        // Each pass does two rounds: passes at k = 4, 12, 20 and 28 cover rounds 1 to 8, leaving k
        // at 36 for round 9 below and 40 for the last round.
        for (k = 4; k < 36; k += 4)
        {
          // Words are little-endian, so taking bytes 0, 1, 2 and 3 from consecutive words performs
          // ShiftRows, while each table folds SubBytes and MixColumns into one lookup.
          int b0 = table0[(a0 & 0xFF)] ^ table1[(a1 >> 8 & 0xFF)] ^ table2[(a2 >> 16 & 0xFF)] ^ table3[(a3 >>> 24)] ^ roundKeys[k];
          int b1 = table0[(a1 & 0xFF)] ^ table1[(a2 >> 8 & 0xFF)] ^ table2[(a3 >> 16 & 0xFF)] ^ table3[(a0 >>> 24)] ^ roundKeys[(k + 1)];
          int b2 = table0[(a2 & 0xFF)] ^ table1[(a3 >> 8 & 0xFF)] ^ table2[(a0 >> 16 & 0xFF)] ^ table3[(a1 >>> 24)] ^ roundKeys[(k + 2)];
          int b3 = table0[(a3 & 0xFF)] ^ table1[(a0 >> 8 & 0xFF)] ^ table2[(a1 >> 16 & 0xFF)] ^ table3[(a2 >>> 24)] ^ roundKeys[(k + 3)];
          k += 4;
          a0 = table0[(b0 & 0xFF)] ^ table1[(b1 >> 8 & 0xFF)] ^ table2[(b2 >> 16 & 0xFF)] ^ table3[(b3 >>> 24)] ^ roundKeys[k];
          a1 = table0[(b1 & 0xFF)] ^ table1[(b2 >> 8 & 0xFF)] ^ table2[(b3 >> 16 & 0xFF)] ^ table3[(b0 >>> 24)] ^ roundKeys[(k + 1)];
          a2 = table0[(b2 & 0xFF)] ^ table1[(b3 >> 8 & 0xFF)] ^ table2[(b0 >> 16 & 0xFF)] ^ table3[(b1 >>> 24)] ^ roundKeys[(k + 2)];
          a3 = table0[(b3 & 0xFF)] ^ table1[(b0 >> 8 & 0xFF)] ^ table2[(b1 >> 16 & 0xFF)] ^ table3[(b2 >>> 24)] ^ roundKeys[(k + 3)];
        }
        int b0 = table0[(a0 & 0xFF)] ^ table1[(a1 >> 8 & 0xFF)] ^ table2[(a2 >> 16 & 0xFF)] ^ table3[(a3 >>> 24)] ^ roundKeys[k];
        int b1 = table0[(a1 & 0xFF)] ^ table1[(a2 >> 8 & 0xFF)] ^ table2[(a3 >> 16 & 0xFF)] ^ table3[(a0 >>> 24)] ^ roundKeys[(k + 1)];
        int b2 = table0[(a2 & 0xFF)] ^ table1[(a3 >> 8 & 0xFF)] ^ table2[(a0 >> 16 & 0xFF)] ^ table3[(a1 >>> 24)] ^ roundKeys[(k + 2)];
        int b3 = table0[(a3 & 0xFF)] ^ table1[(a0 >> 8 & 0xFF)] ^ table2[(a1 >> 16 & 0xFF)] ^ table3[(a2 >>> 24)] ^ roundKeys[(k + 3)];
        k += 4;
        // The last round has no MixColumns, so it uses bare S-box bytes; the result is both the
        // keystream block and the next input to encrypt.
        s0 = roundKeys[k] ^ (sbox[(b0 & 0xFF)] & 0xFF ^ (sbox[(b1 >> 8 & 0xFF)] & 0xFF) << 8 ^ (sbox[(b2 >> 16 & 0xFF)] & 0xFF) << 16 ^ sbox[(b3 >>> 24)] << 24);
        s1 = roundKeys[(k + 1)] ^ (sbox[(b1 & 0xFF)] & 0xFF ^ (sbox[(b2 >> 8 & 0xFF)] & 0xFF) << 8 ^ (sbox[(b3 >> 16 & 0xFF)] & 0xFF) << 16 ^ sbox[(b0 >>> 24)] << 24);
        s2 = roundKeys[(k + 2)] ^ (sbox[(b2 & 0xFF)] & 0xFF ^ (sbox[(b3 >> 8 & 0xFF)] & 0xFF) << 8 ^ (sbox[(b0 >> 16 & 0xFF)] & 0xFF) << 16 ^ sbox[(b1 >>> 24)] << 24);
        s3 = roundKeys[(k + 3)] ^ (sbox[(b3 & 0xFF)] & 0xFF ^ (sbox[(b0 >> 8 & 0xFF)] & 0xFF) << 8 ^ (sbox[(b1 >> 16 & 0xFF)] & 0xFF) << 16 ^ sbox[(b2 >>> 24)] << 24);
      }
      // Even positions XOR the high 16 bits of a word and odd positions the low 16, as compound ^=
      // narrows to char; a 10-character string therefore uses two encryptions.
      switch (pos % 8)
      {
      case 0:
        chars[pos] = ((char)(s0 >> 16 ^ chars[pos]));
        break;
      case 1:
        chars[pos] ^= s0;
        break;
      case 2:
        chars[pos] = ((char)(s1 >> 16 ^ chars[pos]));
        break;
      case 3:
        chars[pos] ^= s1;
        break;
      case 4:
        chars[pos] = ((char)(s2 >> 16 ^ chars[pos]));
        break;
      case 5:
        chars[pos] ^= s2;
        break;
      case 6:
        chars[pos] = ((char)(s3 >> 16 ^ chars[pos]));
        break;
      case 7:
        chars[pos] ^= s3;
        break;
      default:
        break;
      }
    }
    return new String(chars);
  }

  // builds the S-box, the round tables and the expanded key
  private static final void initTables()
  {
    int[] powers = new int[256];
    byte[] sbox = new byte[256];
    int[] table0 = new int[256];
    int[] table1 = new int[256];
    int[] table2 = new int[256];
    int[] table3 = new int[256];
    int[] roundConstants = new int[30];
    // Multiplying by 3 is x ^ 2x, and (power >>> 7) * 283 reduces an overflowing doubling by the
    // AES polynomial; since 3 has order 255, powers[255 - i] is the inverse of powers[i].
    int power = 1;
    for (int i = 0; i < 256; i++)
    {
      powers[i] = power;
      power ^= power << 1 ^ (power >>> 7) * 283;
    }
    // Zero has no inverse, so it maps straight to the affine constant 0x63.
    sbox[0] = 99;
    for (int i = 0; i < 255; i++)
    {
      int inverse = powers[255 - i];
      // Repeating the byte above itself lets plain right shifts act as 8-bit rotations; the byte
      // cast keeps the low eight bits.
      int doubledInverse = inverse | inverse << 8;
      sbox[powers[i]] = ((byte)(doubledInverse ^ (doubledInverse >> 4 ^ doubledInverse >> 5 ^ doubledInverse >> 6 ^ doubledInverse >> 7) ^ 0x63));
    }
    for (int i = 0; i < 256; i++)
    {
      int substituted = sbox[i] & 0xFF;
      int doubled = substituted << 1 ^ (substituted >>> 7) * 283;
      // Bytes 0 to 3 hold 2s, s, s and 3s, one MixColumns column in little-endian order; table1 to
      // table3 are that word rotated left by 8, 16 and 24 bits.
      int word = (substituted << 8 ^ ((substituted ^ doubled) << 24 ^ substituted << 16) ^ doubled) & ~0;
      table0[i] = word;
      table1[i] = word << 8 | word >>> -8;
      table2[i] = word << 16 | word >>> -16;
      table3[i] = word >>> -24 | word << 24;
    }
    int roundConstant = 1;
    // Successive GF(2^8) doublings; the key schedule reads only the first ten.
    for (int i = 0; i < 30; i++)
    {
      roundConstants[i] = roundConstant;
      roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
    }
    byte[] key = new byte[16];
    try
    {
      System.arraycopy(emptyBytes(scrambleLong(seedConstant()) ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L), 0, key, 0, 8);
    }
    catch (Exception exception)
    {
      // the source array is empty, so the first eight key bytes stay zero
    }
    key[8] = 0;
    key[9] = 0;
    key[10] = 0;
    key[11] = 0;
    key[12] = 0;
    key[13] = 0;
    key[14] = 0;
    key[15] = 0;
    int[] roundKeys = new int[44];
    for (int i = 0; i < 4; i++)
    {
      int offset = i * 4;
      roundKeys[i] = key[offset] & 0xFF | (key[(offset + 1)] & 0xFF) << 8 | (key[(offset + 2)] & 0xFF) << 16 | key[(offset + 3)] << 24;
    }
    for (int i = 4; i < 44; i++)
    {
      int word = roundKeys[(i - 1)];
      // Every fourth word gets RotWord, SubWord and a round constant; for little-endian words
      // RotWord is a right rotation by 8.
      if (i % 4 == 0)
        word = substituteWord(sbox, rotateRight(word, 8)) ^ roundConstants[(i / 4 - 1)];
      roundKeys[i] = word ^ roundKeys[(i - 4)];
    }
    tables = new Object[] { sbox, table0, table1, table2, table3, roundKeys, new int[] { -2027841466, -99896157, -1002224877, -26931021 } };
  }

  private static final long scrambleLong(long value)
  {
    return 4408208571627833789L;
  }

  private static final long seedConstant()
  {
    return -2311367671021002475L;
  }

  private static final byte[] emptyBytes(long value)
  {
    // Always zero-length, so the eight-byte System.arraycopy in initTables throws an
    // IndexOutOfBoundsException before copying anything.
    return new byte[0];
  }
}
