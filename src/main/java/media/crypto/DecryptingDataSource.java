/*
 * Data source wrapper that reads from another source and decrypts the bytes in place with
 * AesCtrCipher before returning them. open opens the upstream first, then starts a fresh cipher
 * from the shared key, a nonce derived from the spec's key string, and the absolute position, so a
 * read starting mid-resource lines up with the keystream. close drops the cipher that read relies
 * on, so reads belong between open and close.
 */
package media.crypto;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;

public final class DecryptingDataSource implements DataSource {
    public final byte[] key;
    public final DataSource upstream;
    @Nullable
    public AesCtrCipher cipherState;

    public DecryptingDataSource(byte[] key, DataSource upstream) {
        this.upstream = upstream;
        this.key = key;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        long length = this.upstream.open(dataSpec);
        // uriPositionOffset plus position is the byte offset within the whole resource, which has
        // to equal the offset used when these bytes were encrypted.
        this.cipherState = new AesCtrCipher(Cipher.DECRYPT_MODE, this.key, dataSpec.key, dataSpec.uriPositionOffset + dataSpec.position);
        return length;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return this.upstream.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        this.cipherState = null;
        this.upstream.close();
    }

    @Override
    public void addTransferListener(TransferListener observer) {
        Assertions.checkNotNull(observer);
        this.upstream.addTransferListener(observer);
    }

    @Override
    @Nullable
    public Uri getUri() {
        return this.upstream.getUri();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Zero-length reads return at once without touching upstream or the cipher state.
        if (length == 0) {
            return 0;
        }
        int read = this.upstream.read(buffer, offset, length);
        if (read == -1) {
            return -1;
        }
        // Only the bytes actually read are decrypted, which keeps the cipher in step with the
        // stream.
        Util.castNonNull(this.cipherState).decryptInPlace(buffer, offset, read);
        return read;
    }
}
