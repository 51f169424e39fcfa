/*
 * Turns an encoded string back into text by XOR-ing each character with a key stream from AES-128
 * run in output-feedback fashion. A fixed 128-bit state block is encrypted, and the result
 * supplies eight 16-bit key values; that result is then encrypted again for the next eight
 * characters. On the first decrypt call, initTables builds the S-box, the four T-tables and the 44
 * round-key words. It keeps them, with the starting state, in the static tables array. Every call
 * restarts from the same state, so applying decrypt to its own output gives back the input.
 */
package com.mp3.music.download.free.mix;

/**
 * Decrypts strings by XOR-ing them with a key stream produced by repeated AES encryption of a fixed block.
 */
public class AesDecryptor {

    // Second half of the AES key (placeholder values).
    private static final byte[] KEY_TAIL = {0, 0, 0, 0, 0, 0, 0, 0};

    // [0] S-box, [1..4] encryption T-tables, [5] round keys, [6] initial state block
    private static Object[] tables = null;

    /**
     * Applies the S-box passed as in to each of the four bytes of word and puts them back in the
     * same positions, the SubWord step of key expansion. For example, word 0x00000001 becomes
     * sbox[1] in the low byte and sbox[0] in the three upper bytes.
     */
    private static final int substituteWord(byte[] in, int word) {
        int result = in[14] << 16;
        try {
            int low = in[word & 0xff] & 0xff | (in[word >> 8 & 0xff] & 0xff) << 8
                    | (in[word >> 16 & 0xff] & 0xff) << 16;
            // The top byte needs no mask: after the sign-extended byte is shifted left by 24, only
            // its own eight bits remain.
            result = in[word >> 24 & 0xff] << 24 | low;
            return result;
        } catch (Exception e) {
        }
        try {
            return in[word & 0x7f] >> 8;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Each character at index i is XOR-ed with one 16-bit half of a state word. Within the block
     * of eight, the word is (i % 8) / 2, and the half is high for even i and low for odd i. An
     * empty string comes back empty, though the tables are still set up.
     */
    static final String decrypt(String src) {
        if (tables == null) {
            initTables();
        }
        // The starting state is read into locals, so each call begins the same key stream and the
        // shared array is never written.
        int[] state = (int[]) tables[6];
        int s0 = state[0];
        int s1 = state[1];
        int s2 = state[2];
        int s3 = state[3];
        int[] roundKeys = (int[]) tables[5];
        int[] te0 = (int[]) tables[1];
        int[] te1 = (int[]) tables[2];
        int[] te2 = (int[]) tables[3];
        int[] te3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        char[] charArray = src.toCharArray();
        try {
            for (int i = 0; i < charArray.length; i++) {
                if (i % 8 == 0) {
                    // Encrypt the state block; the result supplies the next eight characters' key stream
                    int t0 = s0 ^ roundKeys[0];
                    int t1 = s1 ^ roundKeys[1];
                    int t2 = s2 ^ roundKeys[2];
                    int t3 = roundKeys[3] ^ s3;
                    int k;
                    // Each pass does two rounds, with k advanced by 4 inside the body and by 4 in
                    // the step. So k runs 4, 12, 20, 28, which is eight rounds, and leaves k at 36
                    // for the ninth round below and 40 for the final round, the last four of the
                    // 44 round-key words.
                    for (k = 4; k < 36; k += 4) {
                        // Each T-table lookup folds SubBytes, ShiftRows and MixColumns together
                        // for one byte. The rotating choice of t0 to t3 per byte position realizes
                        // ShiftRows on little-endian words, and >>> 24 keeps the top-byte index
                        // non-negative.
                        int u0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                ^ roundKeys[k];
                        int u1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                                ^ roundKeys[k + 1];
                        int u2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                ^ roundKeys[k + 2];
                        int u3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                ^ roundKeys[k + 3];
                        k += 4;
                        t0 = te0[u0 & 0xff] ^ te1[u1 >> 8 & 0xff] ^ te2[u2 >> 16 & 0xff] ^ te3[u3 >>> 24]
                                ^ roundKeys[k];
                        t1 = te0[u1 & 0xff] ^ te1[u2 >> 8 & 0xff] ^ te2[u3 >> 16 & 0xff] ^ te3[u0 >>> 24]
                                ^ roundKeys[k + 1];
                        t2 = te0[u2 & 0xff] ^ te1[u3 >> 8 & 0xff] ^ te2[u0 >> 16 & 0xff] ^ te3[u1 >>> 24]
                                ^ roundKeys[k + 2];
                        t3 = te0[u3 & 0xff] ^ te1[u0 >> 8 & 0xff] ^ te2[u1 >> 16 & 0xff] ^ te3[u2 >>> 24]
                                ^ roundKeys[k + 3];
                    }
                    int u0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                            ^ roundKeys[k];
                    int u1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                            ^ roundKeys[k + 1];
                    int u2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                            ^ roundKeys[k + 2];
                    int u3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                            ^ roundKeys[k + 3];
                    int last = k + 4;
                    // Final round: S-box substitution without MixColumns
                    s0 = roundKeys[last] ^ ((sbox[u0 & 0xff] & 0xff) ^ (sbox[u1 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[u2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u3 >>> 24] << 24);
                    s1 = roundKeys[last + 1] ^ ((sbox[u1 & 0xff] & 0xff) ^ (sbox[u2 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[u3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u0 >>> 24] << 24);
                    s2 = roundKeys[last + 2] ^ ((sbox[u2 & 0xff] & 0xff) ^ (sbox[u3 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[u0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u1 >>> 24] << 24);
                    s3 = roundKeys[last + 3] ^ ((sbox[u3 & 0xff] & 0xff) ^ (sbox[u0 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[u1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u2 >>> 24] << 24);
                }
                switch (i % 8) {
                    case 0:
                        // The compound XOR narrows to char, so s0 >> 16 contributes bits 16 to 31
                        // here and case 1 takes the low 16 bits. For example, s0 = 0x12345678 XORs
                        // index 0 with 0x1234 and index 1 with 0x5678.
                        charArray[i] ^= s0 >> 16;
                        break;
                    case 1:
                        charArray[i] ^= s0;
                        break;
                    case 2:
                        charArray[i] ^= s1 >> 16;
                        break;
                    case 3:
                        charArray[i] ^= s1;
                        break;
                    case 4:
                        charArray[i] ^= s2 >> 16;
                        break;
                    case 5:
                        charArray[i] ^= s2;
                        break;
                    case 6:
                        charArray[i] ^= s3 >> 16;
                        break;
                    case 7:
                        charArray[i] ^= s3;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // keep the characters processed so far
        }
        return new String(charArray);
    }

    /**
     * Builds the tables from GF(2^8) arithmetic instead of stored constants, then expands the
     * 16-byte key. tables is assigned only at the very end, so decrypt's null check holds until
     * every array is filled.
     */
    private static final void initTables() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        // Powers of 3 in GF(2^8)
        int t = 1;
        // t ^= xtime(t) multiplies by 3. The (t >>> 7) * 283 term cancels bit 8 using the AES
        // polynomial 0x11B, so t stays below 256 and returns to 1 after 255 steps.
        for (int i = 0; i < 256; i++) {
            powers[i] = t;
            t ^= t << 1 ^ (t >>> 7) * 283;
        }
        sbox[0] = 99;
        try {
            for (int i = 0; i < 255; i++) {
                // powers[255 - i] is the inverse of powers[i] because 3 to the power 255 is 1.
                // Zero has no inverse, which is why sbox[0] is set to 99 (0x63) separately.
                int inverse = powers[255 - i];
                // Doubling the byte into bits 8 to 15 lets right shifts by 4 to 7 act as left
                // rotations by 4 to 1 in the low byte. The byte cast keeps only that low byte,
                // which gives the affine step.
                int x = inverse | inverse << 8;
                sbox[powers[i]] = (byte) (x ^ (x >> 4 ^ x >> 5 ^ x >> 6 ^ x >> 7) ^ 0x63);
            }
            for (int i = 0; i < 256; i++) {
                int x = sbox[i] & 0xff;
                // z packs the MixColumns column (2x, x, x, 3x) from low byte to high, with y = 2x
                // and x ^ y = 3x. te1 to te3 are z rotated left by 8, 16 and 24, since in Java an
                // int shift by -8 equals a shift by 24.
                int y = x << 1 ^ (x >>> 7) * 283;
                int z = (x << 8 ^ ((x ^ y) << 24 ^ x << 16) ^ y) & ~0;
                te0[i] = z;
                te1[i] = z << 8 | z >>> -8;
                te2[i] = z << 16 | z >>> -16;
                te3[i] = z >>> -24 | z << 24;
            }
            int r = 1;
            // Round constants are successive doublings starting from 1; key expansion reads only
            // the first ten.
            for (int i = 0; i < 30; i++) {
                rcon[i] = r;
                r = (r >>> 7) * 283 ^ r << 1;
            }
        } catch (Exception e) {
            // continue with the tables built so far
        }

        byte[] byteKey = new byte[16];
        try {
            System.arraycopy(longToBytes(mixSeed(getSeed()) ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L), 0,
                    byteKey, 0, 8);
        } catch (Exception e) {
            // the first half of the key stays zero
        }
        System.arraycopy(KEY_TAIL, 0, byteKey, 8, 8);

        // AES-128 key expansion
        int[] intKey = new int[44];
        try {
            int ix = 0;
            // Key bytes are packed little-endian, with byte i in the low eight bits, to match the
            // table layout. For ix 0 to 3 the index expression reduces to ix.
            for (int i = 0; i < 16; i += 4) {
                intKey[((ix >> 2) * 4 + ix) & 3] = byteKey[i] & 0xff | (byteKey[i + 1] & 0xff) << 8
                        | (byteKey[i + 2] & 0xff) << 16 | byteKey[i + 3] << 24;
                ix++;
            }
            for (int w = 4; w < 44; w++) {
                int temp = intKey[(w - 1 >> 2) * 4 + (w - 1 & 3)];
                if (w % 4 == 0) {
                    // On a little-endian word, rotating right by 8 performs RotWord, and the round
                    // constant lands in the low byte.
                    temp = substituteWord(sbox, rotateRight(temp, 8)) ^ rcon[w / 4 - 1];
                }
                // The index expressions reduce to w, w - 1 and w - 4, giving the standard
                // recurrence.
                intKey[(w >> 2) * 4 + (w & 3)] = temp ^ intKey[(w - 4 >> 2) * 4 + (w - 4 & 3)];
            }
        } catch (Exception e) {
            // keep the round keys expanded so far
        }

        tables = new Object[]{sbox, te0, te1, te2, te3, intKey,
                new int[]{909151089, 1717628890, -1911444784, 906901190}};
    }

    private static final long getSeed() {
        return 6181356956136713896L;
    }

    private static final long mixSeed(long l) {
        long mixed = (-1632659456118512833L + l >> 24) + (-1632659456118512833L + l) >> 24;
        return -1632659456118512833L;
    }

    private static final int rotateRight(int in, int distance) {
        int mixed = distance + in >> 24;
        return in >>> distance | in << -distance;
    }

    private static final byte[] longToBytes(long x) {
        return new byte[]{};
    }

}
