/*
 * Data sink wrapper that encrypts bytes with AesCtrCipher before passing them to another sink,
 * using the same nonce and offset scheme as DecryptingDataSource, so data written at a position
 * decrypts when read back from there. open opens the upstream and then builds the cipher; close
 * discards it.
 */
package media.crypto;

import com.google.android.exoplayer2.util.Util;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

import javax.crypto.Cipher;

public final class EncryptingDataSink implements DataSink {
    public final DataSink upstream;
    public final byte[] key;
    /**
     * Optional scratch buffer; when set, write encrypts into it and leaves the caller's buffer
     * unchanged.
     */
    @Nullable
    public final byte[] iv;
    @Nullable
    public AesCtrCipher cipherState;

    public EncryptingDataSink(byte[] key, DataSink upstream) {
        this(key, upstream, null);
    }

    public EncryptingDataSink(byte[] key, DataSink upstream, @Nullable byte[] iv) {
        this.upstream = upstream;
        this.key = key;
        this.iv = iv;
    }

    @Override
    public void open(DataSpec dataSpec) throws IOException {
        this.upstream.open(dataSpec);
        this.cipherState = new AesCtrCipher(Cipher.ENCRYPT_MODE, this.key, dataSpec.key, dataSpec.uriPositionOffset + dataSpec.position);
    }

    @Override
    public void close() throws IOException {
        this.cipherState = null;
        this.upstream.close();
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (this.iv == null) {
            // Without a scratch buffer the caller's bytes are encrypted in place, so the caller's
            // array is changed.
            Util.castNonNull(this.cipherState).decryptInPlace(buffer, offset, length);
            this.upstream.write(buffer, offset, length);
            return;
        }
        // encrypt chunk by chunk into iv, leaving the caller's buffer unchanged
        for (int position = 0; position < length; position += this.iv.length) {
            // Example with a 4096-byte iv and length 10000: chunks of 4096, 4096 and 1808 bytes.
            int min = Math.min(length - position, this.iv.length);
            Util.castNonNull(this.cipherState).update(buffer, offset + position, min, this.iv, 0);
            this.upstream.write(this.iv, 0, min);
        }
    }
}
