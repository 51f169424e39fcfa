/*
 * Recovers string constants from encoded text, using an AES-style 128-bit block cipher with ten
 * rounds as a keystream generator. The first decrypt call builds the substitution box, four lookup
 * tables, the 44-word key schedule and a fixed starting block, and stores them in the shared
 * static tables array. decrypt then encrypts the current block again for every eight characters,
 * taking the previous output as the next input and starting from the fixed block. Each character
 * is XORed with one 16-bit half of a block word, so running the same text through twice gives back
 * the input.
 */
package com.mp3.music.download.free.mix;

public class StringCipher {
    /**
     * Slots 0 to 6 hold the sbox, t0, t1, t2, t3, the expanded key and the starting block; decrypt
     * reads them by these indices.
     */
    private static Object[] tables;

    /**
     * The result is the same constant for any seed, so the first half of the key never changes.
     */
    private static final long mixSeed(long seed) {
        long mixed = (5519786796098892309L + seed >> 24) + (5519786796098892309L + seed) >> 24;
        return 5519786796098892309L;
    }

    private static final long seedConstant() {
        return 5942992135571113339L;
    }

    /**
     * Rotates x right by k bits; Java uses only the low five bits of a shift count, so for k = 8
     * the left shift of -k is a shift by 24.
     */
    private static final int rotateRight(int x, int k) {
        int mixed = k + x >> 24;
        return x >>> k | x << -k;
    }

    // applies the sbox to each byte of the word
    private static final int substituteWord(byte[] sbox, int x) {
        int w = sbox[14] << 16;
        try {
            int lower = sbox[x & 0xFF] & 0xFF | (sbox[x >> 8 & 0xFF] & 0xFF) << 8 | (sbox[x >> 16 & 0xFF] & 0xFF) << 16;
            w = sbox[x >> 24 & 0xFF] << 24 | lower;
            return w;
        } catch (Exception caught) {
        }
        try {
            return sbox[x & 0x7F] >> 8;
        } catch (Exception caught) {
        }
        return w;
    }

    /**
     * Big-endian split: 0x0102030405060708 gives the bytes 1 to 8 in that order.
     */
    private static final byte[] toBytes(long l) {
        return new byte[]{(byte) (l >> 56 & 255), (byte) (l >> 48 & 255), (byte) (l >> 40 & 255), (byte) (l >> 32 & 255), (byte) (l >> 24 & 255), (byte) (l >> 16 & 255), (byte) (l >> 8 & 255), (byte) (l & 255)};
    }

    private static final void initTables() {

        int[] sTable = new int[256];
        byte[] sbox = new byte[256];
        int[] t0 = new int[256];
        int[] t1 = new int[256];
        int[] t2 = new int[256];
        int[] t3 = new int[256];
        int[] rcons = new int[30];
        // powers of 3 in GF(2^8)
        int c = 1;
        for (int i = 0; i < 256; i++) {
            sTable[i] = c;
            // Multiplies c by 3 in the field, reducing by 0x11b when bit 7 was set: 1, 3, 5, 15
            // and so on, always below 256.
            c ^= c << 1 ^ (c >>> 7) * 0x11b;
        }
        // Zero has no inverse and is no power of 3, so its entry is set directly to the affine
        // constant.
        sbox[0] = 0x63;
        try {
            // compute sbox
            for (int i = 0; i < 255; i++) {
                // Since 3 to the power 255 is 1, sTable[255 - i] is the inverse of sTable[i]; the
                // shifts of the doubled value rotate that inverse, and the byte cast keeps the low
                // eight bits.
                int s = sTable[255 - i];
                s |= s << 8;
                s ^= s >> 4 ^ s >> 5 ^ s >> 6 ^ s >> 7 ^ 0x63;
                sbox[sTable[i]] = (byte) s;
            }
            // compute t-boxes
            for (int i = 0; i < 256; i++) {
                int s = sbox[i] & 0xFF;
                // t is twice s in the field; the packed word holds 2s, s, s and 3s from the lowest
                // byte up, and t1 to t3 are the same word rotated by 8, 16 and 24 bits.
                int t = s << 1 ^ (s >>> 7) * 0x11b;
                t = s << 8 ^ (s ^ t) << 24 ^ s << 16 ^ t;
                t0[i] = t;
                t1[i] = t << 8 | t >>> -8;
                t2[i] = t << 16 | t >>> -16;
                t3[i] = t >>> -24 | t << 24;
            }
            // compute round constants
            c = 1;
            for (int ii = 0; ii < 30; ii++) {
                rcons[ii] = c;
                // Successive doublings give 1, 2, 4 up to 0x80 and then 0x1b; the key schedule
                // uses only the first ten.
                c = (c >>> 7) * 0x11b ^ c << 1;
            }
        } catch (Exception caught) {
        }
        byte[] skey = new byte[16];
        try {
            // The first eight key bytes come from mixSeed's result, with its lowest bit XORed with
            // the sign bit of Long.MAX_VALUE minus the current time.
            System.arraycopy(toBytes(mixSeed(seedConstant()) ^ ((Long.MAX_VALUE - System.currentTimeMillis()) >> 63 & 1L)), 0, skey, 0, 8);
        } catch (Exception caught) {
        }
        skey[8] = 82;
        skey[9] = 121;
        skey[10] = -65;
        skey[11] = -36;
        skey[12] = 39;
        skey[13] = -88;
        skey[14] = 5;
        skey[15] = 123;
        // compute key schedule
        int[] key = new int[4 * (10 + 1)];
        try {
            // Each group of four key bytes becomes one word, the first byte landing in the lowest
            // position.
            for (int i = 0, j = 0; j < 16; i++, j += 4)
                key[i] = ((skey[j] & 0xFF) | ((skey[j + 1] & 0xFF) << 8) | ((skey[j + 2] & 0xFF) << 16) | (skey[j + 3] << 24));
        } catch (Exception caught) {
        }
        try {
            for (int i = 4; i < 4 * (10 + 1); i++) {
                int x = key[i - 1];
                if (i % 4 == 0) {
                    // Every fourth word is rotated by one byte, passed through the sbox and XORed
                    // with the round constant for that group of four.
                    x = substituteWord(sbox, rotateRight(x, 8)) ^ rcons[(i / 4) - 1];
                }
                key[i] = x ^ key[i - 4];
            }
        } catch (Exception caught) {
        }
        // Input block for the first encryption; each later block's input is the previous output.
        int[] iv = new int[]{-968203854, -1969529686, -695239192, -513599325};
        tables = new Object[]{sbox, t0, t1, t2, t3, key, iv};
    }

    static final String decrypt(String ciphertext) {
        // The tables are built on the first call, when the array is still null.
        if (tables == null)
            StringCipher.initTables();
        int[] iv = (int[]) tables[6];
        int iv0 = iv[0];
        int iv1 = iv[1];
        int iv2 = iv[2];
        int iv3 = iv[3];
        int[] key = (int[]) tables[5];
        int[] t0 = (int[]) tables[1];
        int[] t1 = (int[]) tables[2];
        int[] t2 = (int[]) tables[3];
        int[] t3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        char[] ciphertextChars = ciphertext.toCharArray();
        try {
            for (int i = 0; i < ciphertextChars.length; i++) {
                // Eight 16-bit characters use up one 128-bit block, so a new block is made at
                // positions 0, 8, 16 and so on.
                if (i % 8 == 0) {
                    // encrypt the previous block to get the next keystream block
                    int x0 = iv0 ^ key[0];
                    int x1 = iv1 ^ key[1];
                    int x2 = iv2 ^ key[2];
                    int x3 = key[3] ^ iv3;
                    int k;
                    // Each pass does two rounds, since k is also raised inside the body: round
                    // keys 4 to 32 are used here, the loop ends at 36, one more round uses key 36
                    // and the final round uses key 40.
                    for (k = 4; k < 36; k += 4) {
                        int y0 = t0[x0 & 0xFF] ^ t1[x1 >> 8 & 0xFF] ^ t2[x2 >> 16 & 0xFF] ^ t3[x3 >>> 24] ^ key[k];
                        int y1 = t0[x1 & 0xFF] ^ t1[x2 >> 8 & 0xFF] ^ t2[x3 >> 16 & 0xFF] ^ t3[x0 >>> 24] ^ key[k + 1];
                        int y2 = t0[x2 & 0xFF] ^ t1[x3 >> 8 & 0xFF] ^ t2[x0 >> 16 & 0xFF] ^ t3[x1 >>> 24] ^ key[k + 2];
                        int y3 = t0[x3 & 0xFF] ^ t1[x0 >> 8 & 0xFF] ^ t2[x1 >> 16 & 0xFF] ^ t3[x2 >>> 24] ^ key[k + 3];
                        k += 4;
                        x0 = t0[y0 & 0xFF] ^ t1[y1 >> 8 & 0xFF] ^ t2[y2 >> 16 & 0xFF] ^ t3[y3 >>> 24] ^ key[k];
                        x1 = t0[y1 & 0xFF] ^ t1[y2 >> 8 & 0xFF] ^ t2[y3 >> 16 & 0xFF] ^ t3[y0 >>> 24] ^ key[k + 1];
                        x2 = t0[y2 & 0xFF] ^ t1[y3 >> 8 & 0xFF] ^ t2[y0 >> 16 & 0xFF] ^ t3[y1 >>> 24] ^ key[k + 2];
                        x3 = t0[y3 & 0xFF] ^ t1[y0 >> 8 & 0xFF] ^ t2[y1 >> 16 & 0xFF] ^ t3[y2 >>> 24] ^ key[k + 3];
                    }
                    int y0 = t0[x0 & 0xFF] ^ t1[x1 >> 8 & 0xFF] ^ t2[x2 >> 16 & 0xFF] ^ t3[x3 >>> 24] ^ key[k];
                    int y1 = t0[x1 & 0xFF] ^ t1[x2 >> 8 & 0xFF] ^ t2[x3 >> 16 & 0xFF] ^ t3[x0 >>> 24] ^ key[k + 1];
                    int y2 = t0[x2 & 0xFF] ^ t1[x3 >> 8 & 0xFF] ^ t2[x0 >> 16 & 0xFF] ^ t3[x1 >>> 24] ^ key[k + 2];
                    int y3 = t0[x3 & 0xFF] ^ t1[x0 >> 8 & 0xFF] ^ t2[x1 >> 16 & 0xFF] ^ t3[x2 >>> 24] ^ key[k + 3];
                    int last = k + 4;
                    // final round uses the plain sbox
                    iv0 = key[last] ^ (sbox[y0 & 0xFF] & 0xFF ^ (sbox[y1 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[y2 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[y3 >>> 24] << 24);
                    iv1 = key[last + 1] ^ (sbox[y1 & 0xFF] & 0xFF ^ (sbox[y2 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[y3 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[y0 >>> 24] << 24);
                    iv2 = key[last + 2] ^ (sbox[y2 & 0xFF] & 0xFF ^ (sbox[y3 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[y0 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[y1 >>> 24] << 24);
                    iv3 = key[last + 3] ^ (sbox[y3 & 0xFF] & 0xFF ^ (sbox[y0 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[y1 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[y2 >>> 24] << 24);
                }
                // each keystream word covers two characters: high half, then low half
                switch (i % 8) {
                    case 0:
                        // Even positions take the high half of a word and odd ones the low half:
                        // with iv0 equal to 0x12345678, characters 0 and 1 are XORed with 0x1234
                        // and 0x5678, and the char conversion drops all higher bits.
                        ciphertextChars[i] = (char) (iv0 >> 16 ^ ciphertextChars[i]);
                        break;
                    case 1:
                        ciphertextChars[i] ^= iv0;
                        break;
                    case 2:
                        ciphertextChars[i] = (char) (iv1 >> 16 ^ ciphertextChars[i]);
                        break;
                    case 3:
                        ciphertextChars[i] ^= iv1;
                        break;
                    case 4:
                        ciphertextChars[i] = (char) (iv2 >> 16 ^ ciphertextChars[i]);
                        break;
                    case 5:
                        ciphertextChars[i] ^= iv2;
                        break;
                    case 6:
                        ciphertextChars[i] = (char) (iv3 >> 16 ^ ciphertextChars[i]);
                        break;
                    case 7:
                        ciphertextChars[i] ^= iv3;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception caught) {
        }
        // The result has the input's length; an empty input returns at once, without any block
        // being computed.
        return new String(ciphertextChars);
    }
}
