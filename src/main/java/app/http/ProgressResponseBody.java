/*
 * Wraps an OkHttp ResponseBody so every read from its source reports progress to a
 * ResponseListener as event 4. Type and length come straight from the wrapped body; source()
 * builds the wrapped, buffered source once and returns that same one afterwards.
 */
package app.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    public final ResponseBody body;
    public final ResponseListener listener;
    public BufferedSource bufferedSource;
    public HttpRequest request;

    public ProgressResponseBody(ResponseBody body, ResponseListener listener, HttpRequest request) {
        this.body = body;
        this.listener = listener;
        this.request = request;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(body.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // Each event carries the total length and the bytes of this one read, not a
                // running sum, so listeners must add them up; at end of stream count is -1, an
                // unknown length arrives as -1, and lengths above Integer.MAX_VALUE wrap in the
                // int cast.
                long count = super.read(sink, byteCount);
                if (listener != null) {
                    IntPair pair = new IntPair();
                    pair.first = (int) body.contentLength();
                    pair.second = (int) count;
                    listener.onEvent(request, 4, pair);
                }
                return count;
            }
        };
    }
}
