/*
 * Decodes strings by XORing their chars with an AES-128 keystream in output feedback mode. On the
 * first decrypt call, initCipher builds the S-box, four rotated encryption tables, the round
 * constants and the 44-word key schedule. It stores them with a fixed four-word IV in the shared
 * cipherCache array, and decrypt reads them back by index. Because the keystream is only XORed in,
 * running decrypt on its own output gives the input back. An empty string comes back empty without
 * any block being encrypted.
 */
package org.dorrarel.cipher;

public class AesStrings {
    /**
     * Null until the first decrypt call, which fills it through initCipher; every later call
     * reuses the same tables, key schedule and IV.
     */
    private static Object[] cipherCache;

    // Builds the AES S-box, the round tables, the round constants and the expanded key
    private static final void initCipher() {
        int[] inv = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] td0 = new int[256];
        int[] improved0 = new int[256];
        int[] improved1 = new int[256];
        int[] expanded = new int[30];
        // Walks the powers of 3 in GF(2^8): current ^ xtime(current) multiplies by 3, and 283
        // (0x11B) reduces by the AES polynomial when bit 7 shifts out. So inv[i] = 3^i, with
        // inv[0] = 1, inv[1] = 3 and inv[2] = 5.
        int current = 1;
        for (int i = 0; i < 256; ++i) {
            inv[i] = current;
            current ^= current << 1 ^ (current >>> 7) * 283;
        }
        // Zero has no multiplicative inverse, so its S-box entry is set directly to the affine
        // constant 0x63.
        sbox[0] = 99;
        int tablesStage = 0;
        while (true) {
            if (tablesStage == 0) {
                tablesStage = 1;
                try {
                    // For x = 3^i, inv[255 - i] = 3^(255-i) is the inverse of x because 3^255 = 1.
                    // Doubling it into n | n << 8 makes the right shifts by 4 to 7 act as left
                    // rotations by 4 to 1 on the low byte, which gives the AES affine transform
                    // plus 0x63.
                    for (int i = 0; i < 255; i++) {
                        int n = inv[255 - i];
                        int doubled = n | n << 8;
                        sbox[inv[i]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    // Each entry packs one MixColumns column little-endian: byte 0 = 2s, bytes 1
                    // and 2 = s, byte 3 = 3s, where n1 is xtime(s). For s = 1 that is 0x03010102.
                    // td0, improved0 and improved1 hold the same word rotated left by 8, 16 and 24
                    // bits, and decrypt uses them for the second, third and fourth input byte.
                    for (int i = 0; i < 256; i++) {
                        int n = sbox[i] & 255;
                        int n1 = n << 1 ^ (n >>> 7) * 283;
                        int n3 = (n << 8 ^ ((n ^ n1) << 24 ^ n << 16) ^ n1) & ~0;
                        te0[i] = n3;
                        td0[i] = n3 << 8 | n3 >>> -8;
                        improved0[i] = n3 << 16 | n3 >>> -16;
                        improved1[i] = n3 >>> -24 | n3 << 24;
                    }
                    // Round constants: n doubles in GF(2^8), giving 1, 2, 4, ..., 0x80, 0x1B,
                    // 0x36. The key schedule reads only the first ten.
                    int n = 1;
                    for (int i = 0; i < 30; i++) {
                        expanded[i] = n;
                        n = (n >>> 7) * 283 ^ n << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            byte[] key = new byte[16];
            int keyStage = 0;
            while (true) {
                if (keyStage == 0) {
                    keyStage = 1;
                    try {
                        // Key bytes 0 to 7 come from this copy, and bytes 8 to 15 are set to zero
                        // on each path out of this step, including before a Throwable is rethrown.
                        System.arraycopy(emptyBytes(mixLong(keyBase()) ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L), 0,
                                key, 0, 8);
                    } catch (Exception e) {
                        continue;
                    } catch (Throwable e) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw e;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }

                // AES-128 key expansion into 44 words: four for the initial whitening plus four
                // for each of ten rounds. Words are packed little-endian, with key[start] in the
                // low bits.
                int[] kSched = new int[44];
                int schedulePass = 0;
                keySchedule:
                while (schedulePass == 0) {
                    schedulePass++;
                    int numWords = 0;
                    int start = 0;
                    copyKey:
                    while (true) {
                        int step = 0;
                        while (true) {
                            if (step == 0) {
                                step = 2;
                                // The enclosing loop comes back with step reset to 0 after each
                                // copied word. Four passes therefore load key bytes 0 to 15 into
                                // words 0 to 3 before expansion starts.
                                if (start < 16) {
                                    int slot = (numWords >> 2) * 4 + numWords & 3;
                                    try {
                                        kSched[slot] = key[start] & 255 | (key[start + 1] & 255) << 8
                                                | (key[start + 2] & 255) << 16 | key[start + 3] << 24;
                                        start += 4;
                                        numWords++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            // Each new word is the previous one XORed with the word four back. At
                            // every fourth word, the previous one is first rotated, substituted
                            // through the S-box and XORed with a round constant. For example, word
                            // 4 uses expanded[0] = 1 and word 40 uses expanded[9] = 0x36.
                            int word = 4;
                            while (word < 44) {
                                int previous = (word - 1 >> 2) * 4 + (word - 1 & 3);
                                try {
                                    int tmp = kSched[previous];
                                    if (word % 4 == 0) {
                                        // With bytes stored little-endian, rotating right by 8
                                        // moves byte 1 into byte 0, which is the AES RotWord step.
                                        tmp = last20bits(sbox, rotateRight(tmp, 8)) ^ expanded[word / 4 - 1];
                                    }
                                    kSched[(word >> 2) * 4 + (word & 3)] = tmp ^ kSched[(word - 4 >> 2) * 4 + (word - 4 & 3)];
                                    word++;
                                } catch (Exception e) {
                                    continue keySchedule;
                                }
                            }
                            break copyKey;
                        }
                    }
                    break;
                }

                // Index order must match the casts in decrypt: 0 is the S-box, 1 to 4 the tables,
                // 5 the key schedule and 6 the IV.
                cipherCache = new Object[]{sbox, te0, td0, improved0, improved1, kSched,
                        new int[]{-1153652421, 1839886050, 1780181661, -948073512}};
                return;
            }
        }
    }

    /**
     * Rotates value right by distance bits. Java masks shift counts to 5 bits, so << -distance
     * acts as << (32 - distance); rotating 0x11223344 by 8 gives 0x44112233.
     */
    private static final int rotateRight(int value, int distance) {
        int mixed = distance + value >> 24;
        return value >>> distance | value << -distance;
    }

    private static final long keyBase() {
        return -773263072829878530L;
    }

    /**
     * Returns the same constant for any argument.
     */
    private static final long mixLong(long value) {
        long mixed = (-7169591622880022050L + value >> 24) + (-7169591622880022050L + value) >> 24;
        return -7169591622880022050L;
    }

    /**
     * Returns a new zero-length array for any argument.
     */
    private static final byte[] emptyBytes(long unused) {
        return new byte[0];
    }

    // Substitutes each byte of the word through the S-box
    private static final int last20bits(byte[] byteArray, int word) {
        int fallbackPass = 0;
        int result = byteArray[14] << 16;
        int pass = 0;
        while (pass == 0) {
            pass = 3;
            int low = word & 0xff;
            try {
                // Each byte is masked to 0 to 255 before indexing, so every lookup stays inside a
                // 256-entry table. The top byte needs no mask after << 24 because the
                // sign-extended bits shift out.
                int lower = byteArray[low] & 0xff | (byteArray[word >> 8 & 0xff] & 0xff) << 8
                        | (byteArray[word >> 16 & 0xff] & 0xff) << 16;
                result = byteArray[word >> 24 & 0xff] << 24 | lower;
                return result;
            } catch (Exception e) {
            }
        }
        while (fallbackPass == 0) {
            fallbackPass = 2;
            int low = word & 0x7f;
            try {
                return byteArray[low] >> 8;
            } catch (Exception e) {
            }
        }
        return result;
    }

    // AES-128 in output feedback mode: the state is encrypted again every 8 chars,
    // each of its words masks two chars
    static final String decrypt(String str) {
        if (cipherCache == null) {
            initCipher();
        }

        // The feedback state s0 to s3 starts from the fixed IV on every call, so each string is
        // decoded against the same keystream from its first char.
        int[] IV = (int[]) cipherCache[6];
        int s0 = IV[0];
        int s1 = IV[1];
        int s2 = IV[2];
        int s3 = IV[3];
        int[] kSched = (int[]) cipherCache[5];
        int[] te0 = (int[]) cipherCache[1];
        int[] te1 = (int[]) cipherCache[2];
        int[] te2 = (int[]) cipherCache[3];
        int[] te3 = (int[]) cipherCache[4];
        byte[] sbox = (byte[]) cipherCache[0];
        char[] data = str.toCharArray();
        int pass = 0;
        decode:
        while (pass == 0) {
            pass += 2;
            int length;
            int pos;
            try {
                length = data.length;
                pos = 0;
            } catch (Exception e) {
                continue;
            }
            while (true) {
                int step;
                try {
                    if (pos >= length) {
                        break decode;
                    }
                    // A new 128-bit block is made every 8 chars by encrypting the current state in
                    // place. Chars 0 to 7 use E(IV), chars 8 to 15 use E(E(IV)), and so on.
                    if (pos % 8 == 0) {
                        int a0 = s0 ^ kSched[0];
                        int a1 = s1 ^ kSched[1];
                        int a2 = s2 ^ kSched[2];
                        int a3 = kSched[3] ^ s3;
                        int k;
                        // Each pass applies two rounds, the second after the inner k += 4. So k
                        // starts at 4, 12, 20 and 28, covering rounds 1 to 8 with key words 4 to
                        // 35, and the loop exits with k at 36 for the ninth round below.
                        for (k = 4; k < 36; k += 4) {
                            // Taking byte 0 of a0, byte 1 of a1, byte 2 of a2 and byte 3 of a3
                            // performs ShiftRows. The four table lookups give SubBytes and
                            // MixColumns together, and XORing kSched[k] is AddRoundKey.
                            int b0 = te0[a0 & 255] ^ te1[a1 >> 8 & 255] ^ te2[a2 >> 16 & 255] ^ te3[a3 >>> 24]
                                    ^ kSched[k];
                            int b1 = te0[a1 & 255] ^ te1[a2 >> 8 & 255] ^ te2[a3 >> 16 & 255] ^ te3[a0 >>> 24]
                                    ^ kSched[k + 1];
                            int b2 = te0[a2 & 255] ^ te1[a3 >> 8 & 255] ^ te2[a0 >> 16 & 255] ^ te3[a1 >>> 24]
                                    ^ kSched[k + 2];
                            int b3 = te0[a3 & 255] ^ te1[a0 >> 8 & 255] ^ te2[a1 >> 16 & 255] ^ te3[a2 >>> 24]
                                    ^ kSched[k + 3];
                            k += 4;
                            a0 = te0[b0 & 255] ^ te1[b1 >> 8 & 255] ^ te2[b2 >> 16 & 255] ^ te3[b3 >>> 24]
                                    ^ kSched[k];
                            int mixed = te0[b1 & 255] ^ te1[b2 >> 8 & 255] ^ te2[b3 >> 16 & 255] ^ te3[b0 >>> 24];
                            a1 = kSched[k + 1] ^ mixed;
                            a2 = te0[b2 & 255] ^ te1[b3 >> 8 & 255] ^ te2[b0 >> 16 & 255] ^ te3[b1 >>> 24]
                                    ^ kSched[k + 2];
                            a3 = te0[b3 & 255] ^ te1[b0 >> 8 & 255] ^ te2[b1 >> 16 & 255] ^ te3[b2 >>> 24]
                                    ^ kSched[k + 3];
                        }
                        int b0 = te0[a0 & 255] ^ te1[a1 >> 8 & 255] ^ te2[a2 >> 16 & 255] ^ te3[a3 >>> 24]
                                ^ kSched[k];
                        int b1 = te0[a1 & 255] ^ te1[a2 >> 8 & 255] ^ te2[a3 >> 16 & 255] ^ te3[a0 >>> 24]
                                ^ kSched[k + 1];
                        int b2 = te0[a2 & 255] ^ te1[a3 >> 8 & 255] ^ te2[a0 >> 16 & 255] ^ te3[a1 >>> 24]
                                ^ kSched[k + 2];
                        int b3 = te0[a3 & 255] ^ te1[a0 >> 8 & 255] ^ te2[a1 >> 16 & 255] ^ te3[a2 >>> 24]
                                ^ kSched[k + 3];
                        // The tenth round has no MixColumns, so it applies the bare S-box to the
                        // same shifted bytes and XORs key words 40 to 43. The results become both
                        // the new state and the next keystream block.
                        int last = k + 4;
                        int w0 = sbox[b0 & 255] & 255 ^ (sbox[b1 >> 8 & 255] & 255) << 8
                                ^ (sbox[b2 >> 16 & 255] & 255) << 16 ^ sbox[b3 >>> 24] << 24;
                        s0 = kSched[last + 0] ^ w0;
                        int w1 = sbox[b1 & 255] & 255 ^ (sbox[b2 >> 8 & 255] & 255) << 8
                                ^ (sbox[b3 >> 16 & 255] & 255) << 16 ^ sbox[b0 >>> 24] << 24;
                        s1 = kSched[last + 1] ^ w1;
                        int w2 = sbox[b2 & 255] & 255 ^ (sbox[b3 >> 8 & 255] & 255) << 8
                                ^ (sbox[b0 >> 16 & 255] & 255) << 16 ^ sbox[b1 >>> 24] << 24;
                        s2 = kSched[last + 2] ^ w2;
                        int w3 = sbox[b3 & 255] & 255 ^ (sbox[b0 >> 8 & 255] & 255) << 8
                                ^ (sbox[b1 >> 16 & 255] & 255) << 16 ^ sbox[b2 >>> 24] << 24;
                        s3 = kSched[last + 3] ^ w3;
                    }
                    step = 0;
                } catch (Exception e) {
                    break;
                }
                while (true) {
                    if (step == 0) {
                        step = 2;
                        try {
                            // Each state word masks two chars: its high 16 bits mask the even
                            // position and its low 16 bits the odd one, so s1 masks chars 2 and 3
                            // of a block. The compound ^= keeps only the low 16 bits through its
                            // implicit char cast.
                            switch (pos % 8) {
                                case 0:
                                    data[pos] = (char) (s0 >> 16 ^ data[pos]);
                                    break;
                                case 1:
                                    data[pos] ^= s0;
                                    break;
                                case 2:
                                    data[pos] = (char) (s1 >> 16 ^ data[pos]);
                                    break;
                                case 3:
                                    data[pos] ^= s1;
                                    break;
                                case 4:
                                    data[pos] = (char) (s2 >> 16 ^ data[pos]);
                                    break;
                                case 5:
                                    data[pos] ^= s2;
                                    break;
                                case 6:
                                    data[pos] = (char) (s3 >> 16 ^ data[pos]);
                                    break;
                                case 7:
                                    data[pos] ^= s3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    // Advancing pos only after masking keeps pos % 8 == 0 as the signal to refill
                    // the state before chars 8, 16 and so on.
                    try {
                        step = pos + 1;
                        pos = step;
                        break;
                    } catch (Exception e) {
                    }
                }
            }
        }

        return new String(data);
    }
}
