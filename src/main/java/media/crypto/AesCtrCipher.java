/*
 * AES counter-mode stream cipher that can start at any byte offset and accepts inputs of any
 * length. The IV is a 64-bit nonce followed by the block counter offset / blockSize, and the
 * constructor burns the keystream bytes that precede the offset inside that block. update copes
 * with a provider that holds back a trailing partial block by completing it with zeros, and saves
 * the unused keystream for the next call. State carries between calls, so bytes must be fed in
 * stream order.
 */
package media.crypto;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCtrCipher {
    public final Cipher cipher;
    public final int blockSize;
    /**
     * Last block produced from zero input; its final remaining bytes are keystream not yet used.
     */
    public final byte[] keystream;
    /**
     * Zero input yields the raw keystream, since zero XOR keystream is the keystream.
     */
    public final byte[] zeroBlock;
    /**
     * Number of unused bytes at the tail of keystream; 0 means the next update goes straight to
     * the cipher.
     */
    public int remaining;

    public AesCtrCipher(int mode, byte[] secretKey, @Nullable String nonceKey, long offset) {
        this(mode, secretKey, computeKeyHash(nonceKey), offset);
    }

    // 64-bit FNV-1a hash of the string, used as the nonce
    public static long computeKeyHash(@Nullable String str) {
        // A null string maps to nonce 0.
        if (str == null) {
            return 0L;
        }
        long hash = 0;
        for (int i = 0; i < str.length(); i++) {
            hash ^= (long) str.charAt(i);
            // The shift sum adds hash times a fixed constant, so each step multiplies hash by one
            // plus those powers of two, wrapping modulo 2^64.
            hash += (hash << 1) + (hash << 4) + (hash << 5) + (hash << 7) + (hash << 8) + (hash << 40);
        }
        return hash;
    }

    public AesCtrCipher(int mode, byte[] secretKey, long nonce, long offset) {
        try {
            this.cipher = Cipher.getInstance("AES/CTR/NoPadding");
            this.blockSize = this.cipher.getBlockSize();
            this.zeroBlock = new byte[this.blockSize];
            this.keystream = new byte[this.blockSize];
            // Example with blockSize 16 and offset 37: counter 2 selects the third block and
            // startPadding 5 is how far into it the stream starts.
            long counter = offset / this.blockSize;
            int startPadding = (int) (offset % ((long) this.blockSize));
            // The key algorithm is the first part of the transformation name.
            this.cipher.init(mode, new SecretKeySpec(secretKey, Util.split(this.cipher.getAlgorithm(), "/")[0]), new IvParameterSpec(buildIv(nonce, counter)));
            // advance the keystream to the offset inside the first block
            if (startPadding != 0) {
                byte[] padding = new byte[startPadding];
                // In the example, 5 throwaway bytes are fewer than a block, so update's
                // zero-padding path consumes them and leaves 11 keystream bytes in remaining for
                // the first real call.
                decryptInPlace(padding, 0, padding.length);
                return;
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            // Checked JCA exceptions become unchecked, so a bad key or missing provider fails
            // construction with RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Works in either mode, because in CTR both directions are the same XOR with the keystream;
     * EncryptingDataSink calls it for encryption too.
     */
    public void decryptInPlace(byte[] data, int offset, int length) {
        update(data, offset, length, data, offset);
    }

    public void update(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
        // use up keystream bytes left over from the previous call
        while (this.remaining > 0) {
            // Leftover bytes sit at the tail of keystream, starting at index blockSize -
            // remaining.
            out[outOffset] = (byte) (in[inOffset] ^ this.keystream[this.blockSize - this.remaining]);
            outOffset++;
            inOffset++;
            this.remaining--;
            if (--length == 0) {
                return;
            }
        }
        // The cipher may return fewer bytes than length when it holds back a trailing partial
        // block.
        int updateCipher = updateCipher(in, inOffset, length, out, outOffset);
        if (length != updateCipher) {
            // the cipher buffered a partial block: complete it with zeros, copy its output
            // and keep the rest of the block as keystream for the next call
            int bytesToCopy = length - updateCipher;
            Assertions.checkState(bytesToCopy < this.blockSize);
            outOffset += updateCipher;
            // Example with blockSize 16: length 20 with 16 returned gives bytesToCopy 4 and
            // remaining 12; the 12 zeros complete the block, whose first 4 output bytes belong to
            // the held-back input and whose last 12 are pure keystream.
            this.remaining = this.blockSize - bytesToCopy;
            Assertions.checkState(updateCipher(this.zeroBlock, 0, this.remaining, this.keystream, 0) == this.blockSize);
            for (updateCipher = 0; updateCipher < bytesToCopy; updateCipher++) {
                out[outOffset] = this.keystream[updateCipher];
                outOffset++;
            }
        }
    }

    private byte[] buildIv(long nonce, long counter) {
        // The nonce fills bytes 0-7 and the counter bytes 8-15, big-endian as ByteBuffer uses by
        // default.
        return ByteBuffer.allocate(16).putLong(nonce).putLong(counter).array();
    }

    private int updateCipher(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
        try {
            return this.cipher.update(in, inOffset, length, out, outOffset);
        } catch (ShortBufferException e) {
            throw new RuntimeException(e);
        }
    }
}
