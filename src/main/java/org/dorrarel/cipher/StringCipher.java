/*
 * Turns strings by XORing each char with a key stream made with the AES-128 block cipher, so the
 * same call both encodes and decodes. On first use, initTables builds the S-box, four round tables
 * and the round constants, and generate expands a 16-byte key into 44 words. All of these are kept
 * in the static tables array. decrypt then encrypts a stored 128-bit state, uses the result for
 * eight chars and feeds it back as the next state.
 */
package org.dorrarel.cipher;

public class StringCipher { 

    /**
     * Null until the first decrypt call; after that, every call reuses the same slots.
     */
    private static Object[] tables;

    /**
     * A null argument throws NullPointerException at toCharArray, which sits outside the try.
     */
    final static String decrypt(String string) {
        // See if the AES lookup tables have already been computed.
        if (tables == null) {
            initTables();
        }

        // Initial cipher state.
        int[] data = (int[]) tables[6];

        // The state is copied into locals, so every call starts from the same stored state and
        // gives the same stream at each position.
        int n1 = data[0];
        int n2 = data[1];
        int n3 = data[2];
        int n4 = data[3];

        // Expanded key.
        int[] w = (int[]) tables[5];

        // Load up the AES lookup tables.
        int[] Te0 = (int[]) tables[1];
        int[] Te1 = (int[]) tables[2];
        int[] Te2 = (int[]) tables[3];
        int[] Te3 = (int[]) tables[4];
        byte[] Se = (byte[]) tables[0];

        // Loop through string, decoding and writing each character.
        char[] buffer = string.toCharArray();
        int x;
        int iters = 1;
        // Runs once, because iters becomes 3 on entry; an exception ends decoding and returns the
        // chars XORed so far.
        while (iters == 1) {
            // Prepare for next loop
            iters += 2;

            try {
                int len = buffer.length;
                for (x = 0; x < len; x++) {
                    // Every 8 characters, encrypt the state again to get
                    // 16 new bytes of key stream.
                    if ((x % 8) == 0) {
                        int t1, t2, t3, t4, s1, s2, s3, s4;

                        s1 = n1 ^ w[0];
                        s2 = n2 ^ w[1];
                        s3 = n3 ^ w[2];
                        s4 = n4 ^ w[3];

                        int r;
                        // Each pass does two rounds, for r = 4, 12, 20 and 28, which gives eight
                        // rounds with keys w[4..35], and r ends at 36. Te0 to Te3 merge SubBytes,
                        // ShiftRows and MixColumns by byte position, and >>> 24 gives a 0 to 255
                        // index with no mask.
                        for (r = 4; r < 36; r += 8) {
                            t1 = Te0[s1 & 255] ^ 
                                Te1[(s2 >> 8) & 255] ^ 
                                Te2[(s3 >> 16) & 255] ^ 
                                Te3[s4 >>> 24]       ^ w[r];
                            t2 = Te0[s2 & 255] ^ 
                                Te1[(s3 >> 8) & 255] ^ 
                                Te2[(s4 >> 16) & 255] ^ 
                                Te3[s1 >>> 24]       ^ w[r + 1];
                            t3 = Te0[s3 & 255] ^ 
                                Te1[(s4 >> 8) & 255] ^ 
                                Te2[(s1 >> 16) & 255] ^ 
                                Te3[s2 >>> 24]       ^ w[r + 2];
                            t4 = Te0[s4 & 255] ^ 
                                Te1[(s1 >> 8) & 255] ^ 
                                Te2[(s2 >> 16) & 255] ^ 
                                Te3[s3 >>> 24]       ^ w[r + 3];

                            s1 = Te0[t1 & 255] ^ 
                                Te1[(t2 >> 8) & 255] ^ 
                                Te2[(t3 >> 16) & 255] ^ 
                                Te3[t4 >>> 24]       ^ w[r + 4];
                            s2 = Te0[t2 & 255] ^ 
                                Te1[(t3 >> 8) & 255] ^ 
                                Te2[(t4 >> 16) & 255] ^ 
                                Te3[t1 >>> 24]       ^ w[r + 5];
                            s3 = Te0[t3 & 255] ^ 
                                Te1[(t4 >> 8) & 255] ^ 
                                Te2[(t1 >> 16) & 255] ^ 
                                Te3[t2 >>> 24]       ^ w[r + 6];
                            s4 = Te0[t4 & 255] ^ 
                                Te1[(t1 >> 8) & 255] ^ 
                                Te2[(t2 >> 16) & 255] ^ 
                                Te3[t3 >>> 24]       ^ w[r + 7];
                        }

                        // Ninth round, with keys w[36..39].
                        t1 = Te0[s1 & 255] ^ 
                            Te1[(s2 >> 8) & 255] ^ 
                            Te2[(s3 >> 16) & 255] ^ 
                            Te3[s4 >>> 24]       ^ w[r];
                        t2 = Te0[s2 & 255] ^ 
                            Te1[(s3 >> 8) & 255] ^ 
                            Te2[(s4 >> 16) & 255] ^ 
                            Te3[s1 >>> 24]       ^ w[r + 1];
                        t3 = Te0[s3 & 255] ^ 
                            Te1[(s4 >> 8) & 255] ^ 
                            Te2[(s1 >> 16) & 255] ^ 
                            Te3[s2 >>> 24]       ^ w[r + 2];
                        t4 = Te0[s4 & 255] ^ 
                            Te1[(s1 >> 8) & 255] ^ 
                            Te2[(s2 >> 16) & 255] ^ 
                            Te3[s3 >>> 24]       ^ w[r + 3];

                        // Last round; its output becomes the new state.
                        n1 = (Se[t1 & 255] & 255) ^ 
                            ((Se[(t2 >> 8) & 255] & 255) << 8) ^ 
                            ((Se[(t3 >> 16) & 255] & 255) << 16) ^ Se[t4 >>> 24] << 24 ^ w[r + 4];
                        // The final round uses only Se, with keys w[40..43] and no MixColumns. The
                        // low bytes are masked against sign extension, while << 24 pushes the
                        // extended bits of the top byte out.
                        n2 = (Se[t2 & 255] & 255) ^ 
                            ((Se[(t3 >> 8) & 255] & 255) << 8) ^ 
                            ((Se[(t4 >> 16) & 255] & 255) << 16) ^ Se[t1 >>> 24] << 24 ^ w[r + 5];
                        n3 = (Se[t3 & 255] & 255) ^ 
                            ((Se[(t4 >> 8) & 255] & 255) << 8) ^ 
                            ((Se[(t1 >> 16) & 255] & 255) << 16) ^ Se[t2 >>> 24] << 24 ^ w[r + 6];
                        n4 = (Se[t4 & 255] & 255) ^ 
                            ((Se[(t1 >> 8) & 255] & 255) << 8) ^ 
                            ((Se[(t2 >> 16) & 255] & 255) << 16) ^ Se[t3 >>> 24] << 24 ^ w[r + 7];
                    }

                    // XOR strings with key.
                    quit_loop:
                    do {
                        // Even positions take the high 16 bits of a state word, and odd positions
                        // take the low 16 bits through the char cast; for example, x = 2 and 3 use
                        // n2's high and low halves.
                        switch (x % 8) {
                            case 0:
                                buffer[x] = (char) (buffer[x] ^ (n1 >> 16));
                                break;
                            case 1:
                                buffer[x] = (char) (buffer[x] ^ n1);
                                break;
                            case 2:
                                buffer[x] = (char) (buffer[x] ^ (n2 >> 16));
                                break;
                            case 3:
                                buffer[x] = (char) (buffer[x] ^ n2);
                                break;
                            case 4:
                                buffer[x] = (char) (buffer[x] ^ (n3 >> 16));
                                break;
                            case 5:
                                buffer[x] = (char) (buffer[x] ^ n3);
                                break;
                            case 6:
                                buffer[x] = (char) (buffer[x] ^ (n4 >> 16));
                                break;
                            case 7:
                                buffer[x] = (char) (buffer[x] ^ n4);
                                break quit_loop;
                        }
                    }
                    while (false); // Label just to quit switch.
                }
            } catch (Exception e) {
                // Keep what has been decoded so far.
            }
        }

        return new String(buffer);
    }

    /**
     * Java masks shift counts to five bits, so 0 - y acts as 32 - y. With y = 8, 0x11223344
     * becomes 0x44112233, which is RotWord for the little-endian words used in generate.
     */
    private final static int rotateRight(int x, int y) {
        int ignored = (y + x) >> 24;
        return (x >>> y) | (x << (0 - y));
    }

    /**
     * Applies Se to each byte of x; the first loop returns unless an exception occurs. The lower
     * bytes are masked so that sign extension cannot spill into higher bytes.
     */
    private final static int substituteWord(byte[] Se, int x) {
        int j = 0;
        int answer = Se[14] << 16;
        int i = 0;
        while (i == 0) {
            i = 3;
            int x1 = x & 255;
            try {
                int x4 = (Se[x1] & 255) | ((Se[(x >> 8) & 255] & 255) << 8)
                        | ((Se[(x >> 16) & 255] & 255) << 16);
                answer = (Se[(x >> 24) & 255] << 24) | x4;
                return answer;
            } catch (Exception e) {
                // Fall through to the second attempt.
            }
        }

        while (j == 0) {
            j = 2;
            int x1 = x & 127;
            try {
                return Se[x1] >> 8;
            } catch (Exception e) {
                // Fall through to the default answer.
            }
        }
        
        return answer;
    }

    /**
     * Ignores its argument and returns a zero-length array, so the eight-byte copy in initTables
     * throws.
     */
    private static final byte[] emptyBytes(long l) {
        return new byte[0x0];
    }

    /**
     * Returns the same constant for any input.
     */
    private static final long scramble(long l) {
        long n1 = (((l + 3043931293104936381L) >> 24) + (l + 3043931293104936381L)) >> 24;
        return 3043931293104936381L;
    }

    private static final long seedValue() {
        return 5891286369498382004L;
    }

    /**
     * Generate the Rijndael/AES encryption tables and the expanded key.
     */
    private final static void initTables() {
        int[] alog = new int[256];
        byte[] Se = new byte[256];
        int[] Te0 = new int[256];
        int[] Te1 = new int[256];
        int[] Te2 = new int[256];
        int[] Te3 = new int[256];
        int[] rcon = new int[30];

        // alog[i] is 3 to the power i in GF(2^8). x ^ (x << 1) multiplies by 3, and the 0x11B term
        // clears bit 8 when bit 7 was set.
        for (int i = 0, x = 1; i < 256; i++) {
            alog[i] = x;
            x ^= (x << 1) ^ ((x >>> 7) * 0x0000011B);
        }

        // Zero has no inverse, so its entry is set directly.
        Se[0] = 0x63;
        int i = 0;
        while (i == 0) {
            i = 1;

            try {
                // alog[255 - x] is the inverse of alog[x], and copying t into bits 8 to 15 turns
                // the right shifts into rotations. For x = 0, t = 0x101, and 0x101 ^ 0x10 ^ 0x8 ^
                // 0x4 ^ 0x2 ^ 0x63, masked, gives Se[1] = 0x7C.
                for (int x = 0; x < 255; x++) {
                    int t = alog[255 - x];
                    t |= t << 8;
                    Se[alog[x]] = (byte) ((t ^ (t >> 4) ^ (t >> 5) ^ (t >> 6) ^ (t >> 7) ^ 0x63) & 0x000000FF);
                }


                // t2 is 2·S and t ^ t2 is 3·S in GF(2^8); Te0 packs them as a MixColumns column,
                // and Te1 to Te3 are Te0 rotated left by 8, 16 and 24 bits.
                for (int x = 0; x < 256; x++) {
                    int t = 0x000000FF & (Se[x]);
                    int t2 = t << 1;
                    t2 ^= (t >>> 7) * 0x0000011B;
                    Te0[x] = ((t ^ t2) << 24) ^ ((t) << 16) ^ ((t) << 8) ^ t2;
                    Te0[x] = Te0[x] & 0xFFFFFFFF;
                    Te1[x] = (Te0[x] << 8) | (Te0[x] >>> 24);
                    Te2[x] = (Te0[x] << 16) | (Te0[x] >>> 16);
                    Te3[x] = (Te0[x] << 24) | (Te0[x] >>> 8);
                }

                // Repeated doubling gives 1, 2, 4, up to 0x80, then 0x1B and 0x36; generate reads
                // only the first ten.
                for (int x = 0, i1 = 1; x < 30; x++, i1 = ((i1 >>> 7) * 0x0000011B) ^ (i1 << 1)) {
                    rcon[x] = i1;
                }
            } catch (Exception e) {
                // Go on with the tables built so far.
            }
        }

        // Build the 16 key bytes and expand them.
        int[] w = null;
        // The first pass fails at the copy and continues, so the key comes from the second pass.
        for (int j = 0; j < 2; j++) {
            if (j == 0) {
                byte[] buffer = new byte[16];
                try {
                    System.arraycopy(emptyBytes(scramble(seedValue())
                            ^ (((Long.MAX_VALUE - System.currentTimeMillis()) >> 63) & 1L)), 0, buffer, 0, 8);
                } catch (Exception e) {
                    // The source is empty; retry with the first eight bytes left zero.
                    continue;
                }
                // Placeholder key bytes.
                buffer[8] = (byte) (0x00);
                buffer[9] = (byte) (0x00);
                buffer[10] = (byte) (0x00);
                buffer[11] = (byte) (0x00);
                buffer[12] = (byte) (0x00);
                buffer[13] = (byte) (0x00);
                buffer[14] = (byte) (0x00);
                buffer[15] = (byte) (0x00);
                w = generate(buffer, Se, rcon);
                break;
            } else {
                byte[] buffer = new byte[16];
                // Placeholder key bytes.
                buffer[8] = (byte) (0x00);
                buffer[9] = (byte) (0x00);
                buffer[10] = (byte) (0x00);
                buffer[11] = (byte) (0x00);
                buffer[12] = (byte) (0x00);
                buffer[13] = (byte) (0x00);
                buffer[14] = (byte) (0x00);
                buffer[15] = (byte) (0x00);
                w = generate(buffer, Se, rcon);
            }
        }

        // decrypt reads these fixed slots: 0 is Se, 1 to 4 are Te0 to Te3, 5 is the expanded key
        // and 6 is the initial state.
        tables = new Object[] {
            Se, Te0, Te1, Te2,
            Te3, w, new int[]{0, 0, 0, 0} // Placeholder initial state.
        };
    }

    /**
     * Expand the 16 key bytes into 44 round-key words.
     */
    private static final int[] generate(byte[] singleInput, byte[] Se, int[] rcon) {
        int[] w = new int[44];
        int k = 0;
        try {
            // Packs every four bytes into one word, low byte first; since k >> 2 is 0 for k up to
            // 3, index equals k.
            for (int i = 0; i < 16; i += 4) {
                int index = ((k >> 2) * 4 + k) & 3;
                w[index] = ((0xFF & singleInput[i]) | (0xFF & singleInput[i + 1]) << 8
                        | (0xFF & singleInput[i + 2]) << 16 | singleInput[i + 3] << 24);
                k++;
            }
        } catch (Exception e) {
            // Expand from the words loaded so far.
        }

        // (i >> 2) * 4 + (i & 3) is just i, so w[i] is w[i-4] XOR the previous word. Every fourth
        // word first goes through RotWord, SubWord and rcon[i/4 - 1]. An exception stops the
        // expansion and leaves the remaining words zero.
        for (int i = 4; i < 44;) {
            try {
                int temp = w[((i - 1) >> 2) * 4 + ((i - 1) & 3)];
                if ((i % 4) == 0) {
                    temp = substituteWord(Se, rotateRight(temp, 8)) ^ rcon[(i / 4) - 1];
                }
                w[(i >> 2) * 4 + (i & 3)] =
                    temp ^ w[((i - 4) >> 2) * 4 + ((i - 4) & 3)];
                i++;
            } catch (Exception e) {
                break;
            }
        }
        return w;
    }
}
