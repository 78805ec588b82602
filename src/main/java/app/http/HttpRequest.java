/*
 * Runs one HTTP exchange through OkHttp and reports its stages to a ResponseListener as numbered
 * events. Each public entry method stores its inputs in fields and calls performRequest with a
 * method code and a response-type code. performRequest builds the headers and body, tags the
 * request with this object's CacheInfo and enqueues it on a client made from that CacheInfo. The
 * InterceptListener placed in requestInfo.source captures the status, redirect target and headers.
 * handleResponse then delivers the body as a string, as bytes or into a file, or routes failures
 * through errorListener and onError. State lives in mutable fields, and performRequest calls
 * listener without a null check on its early error paths, so set the listener before calling an
 * entry method.
 */
package app.http;

import android.text.TextUtils;

import com.dralaro.libs.net.http.OkHttpHelper;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import app.net.interceptor.InterceptListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.http.RealResponseBody;

public abstract class HttpRequest {
    /**
     * Method codes stored in method and switched on by performRequest.
     */
    private static final int GET = 0;
    private static final int POST = 1;
    private static final int HEAD = 2;
    // How the response body is delivered: as a string, as bytes, or written to filePath
    private static final int RESPONSE_STRING = 0;
    private static final int RESPONSE_BYTES = 1;
    private static final int RESPONSE_FILE = 2;
    /**
     * Used for bodyBytes when the headers map has no Content-Type entry.
     */
    public static final MediaType FORM_MEDIA_TYPE = MediaType
            .parse("application/x-www-form-urlencoded");
    /**
     * Receives all events, including event 8, which is sent after each chunk written to the file.
     */
    public ResponseListener listener;
    /**
     * Gets first refusal on exceptions; returning true suppresses onError and the monitor report
     * for that failure.
     */
    public ErrorHandler errorListener;
    public int method = GET;
    public String url;
    public Call call;
    /**
     * Shared by all instances and changed only inside init under the class lock; its value becomes
     * each request's id.
     */
    public static long requestCounter = 0L;
    public int responseType = RESPONSE_STRING;
    /**
     * Copied into requestInfo.maxRetry when the request is built; setMaxRetries keeps it at least
     * 1.
     */
    public int maxRetries = 3;
    /**
     * Per-request CacheInfo that tags the OkHttp request, is used to create the client, and
     * collects the status bits sent to reportNetStatus.
     */
    public CacheInfo requestInfo;
    public int statusCode;
    public String filePath;
    /**
     * When false, filePath is deleted before a non-upload file request starts and again on any
     * error. When true, existing bytes stay, and writeToFile appends to them.
     */
    public boolean keepFile;
    /**
     * When set, this is sent as the POST body and takes precedence over formParams and the
     * multipart upload.
     */
    public byte[] bodyBytes;
    public int bufferSize = 1024 * 32;
    /**
     * When false, a POST with a file response uploads filePath as multipart and reports the reply
     * as a string instead of writing it to the file.
     */
    public boolean disableMultipart = false;
    /**
     * The body's contentLength cast to int, so an unknown length gives -1 and lengths above
     * Integer.MAX_VALUE wrap.
     */
    public int totalLength;
    /**
     * Running count of bytes written by writeToFile, reported as downloadedLength in progress
     * events.
     */
    public int downloadedBytes = 0;
    public Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * saveResponseHeaders lower-cases the keys, and a header that appears more than once keeps
     * only its last value.
     */
    public Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
    public Map<String, String> formParams = new HashMap<String, String>();
    public ResultListener config;
    public String host;
    public String path;
    public String lastModified;
    /**
     * When true, the interceptor copies the last-modified response header into lastModified for
     * progress events.
     */
    public boolean useLastModified;

    public HttpRequest(ResultListener logger) {
        init(logger);
    }

    public String getUrl() {
        return this.url;
    }

    public void addHeader(String name, String value) {
        this.headers.put(name, value);
    }

    public boolean isHostExcluded(String host) {
        return OkHttpHelper.isHostTrusted(host);
    }

    /**
     * Only 301, 302 and 303 count; 307 and 308 are not treated as redirects here.
     */
    public boolean isRedirect() {
        return this.statusCode == HttpURLConnection.HTTP_MOVED_PERM
                || this.statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                || this.statusCode == HttpURLConnection.HTTP_SEE_OTHER;
    }

    /**
     * Clearing call makes isCanceled true from then on, which silences later events; a second
     * cancel does nothing.
     */
    public void cancel() {
        if (!this.isCanceled()) {
            this.call.cancel();
            this.call = null;
            OkHttpHelper.logHttp(this.requestInfo.requestId, false, "cancel ");
        }
    }

    public void setMaxRetries(int retries) {
        // Values below 1, for example 0 or -5, become 1.
        this.maxRetries = Math.max(retries, 1);
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void setErrorListener(ErrorHandler listener) {
        this.errorListener = listener;
    }

    public void getBytes(String url) {
        this.performRequest(false, url, GET, RESPONSE_BYTES);
    }

    /**
     * Fresh download: keepFile is false, so any existing file at fullFilePath is deleted first,
     * and a partial file is removed on error.
     */
    public void getToFile(String url, String fullFilePath) {
        this.filePath = fullFilePath;
        this.keepFile = false;
        this.performRequest(false, url, GET, RESPONSE_FILE);
    }

    /**
     * With multipart enabled, this uploads fullFilePath plus formParams and delivers the reply as
     * event 5. With multipart disabled, the form is url-encoded and the reply is written to the
     * file. postProcess true clears keepFile, so onError deletes the file.
     */
    public void postFormToFile(String url, Map<String, String> formParams, String fullFilePath,
            boolean postProcess) {
        this.formParams = formParams;
        this.filePath = fullFilePath;
        this.keepFile = !postProcess;
        this.performRequest(false, url, POST, RESPONSE_FILE);
    }

    public void postBytes(String url, byte[] data) {
        this.bodyBytes = data;
        this.performRequest(false, url, POST, RESPONSE_BYTES);
    }

    public void addHeaders(Map<String, String> headers) {
        if (null != headers) {
            for (Entry<String, String> header : headers.entrySet()) {
                this.headers.put(header.getKey(), header.getValue());
            }
        }
    }

    public void deleteDownloadFile() {
        if (null != this.filePath && this.filePath.length() != 0) {
            FileUtil.deleteFile(this.filePath);
        }
    }

    /**
     * Zero or negative sizes are ignored, and the current size (32768 bytes by default) stays.
     */
    public void setBufferSize(int bufferSize) {
        if (bufferSize <= 0) {
            return;
        }
        this.bufferSize = bufferSize;
    }

    /**
     * Hook applied to each URL before use. Its result is what the request sends, while
     * requestInfo.originalUrl keeps the input.
     */
    public String normalizeUrl(String url) {
        return url;
    }

    public void getString(String url) {
        performRequest(false, url, GET, RESPONSE_STRING);
    }

    /**
     * keepFile is true, so the file is not deleted, and the body is appended to whatever the file
     * already holds.
     */
    public void downloadToFile(String url, String fullFilePath) {
        this.filePath = fullFilePath;
        this.keepFile = true;
        this.performRequest(false, url, GET, RESPONSE_FILE);
    }

    public void postRaw(String url, byte[] data) {
        this.bodyBytes = data;
        this.performRequest(false, url, POST, RESPONSE_STRING);
    }

    /**
     * Once the request is canceled, logging and the event are skipped, but the file is still
     * deleted whenever keepFile is false.
     */
    private void onError(final String message) {
        if (!isCanceled()) {
            OkHttpHelper.logHttp(this.requestInfo.requestId, true, message);
        }
        if (!this.keepFile) {
            this.deleteDownloadFile();
        }
        if (!isCanceled() && this.listener != null) {
            // event 0: request error
            this.listener.onEvent(this, 0, message);
        }
    }

    /**
     * Streams the body into filePath in append mode, bufferSize bytes per read, and sends event 8
     * after each chunk. Returns false when it notices cancellation after a read; that chunk is
     * then dropped and no event 7 follows. The streams and response are closed in every case, and
     * IO errors go to the caller.
     */
    private boolean writeToFile(Response response) throws IOException {
        boolean retVal = true;
        response = response.newBuilder()
                .body(new ProgressResponseBody(response.body(), this.listener, this)).build();
        byte[] buffer = new byte[this.bufferSize];
        int len;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            input = response.body().byteStream();
            this.totalLength = (int) response.body().contentLength();
            FileUtil.createOrExistsFile(this.filePath);
            output = new FileOutputStream(this.filePath, true);
            while (true) {
                len = input.read(buffer);
                if (-1 == len) {
                    break;
                }
                if (isCanceled()) {
                    retVal = false;
                    break;
                }
                this.downloadedBytes += len;
                output.write(buffer, 0, len);
                // 下载一次回调一次
                this.notifyProgress(8);
            }
            output.flush();
        } finally {
            Util.closeQuietly(input);
            Util.closeQuietly(output);
            Util.closeQuietly(response);
        }
        return retVal;
    }

    private void saveResponseHeaders(Headers headers) {
        for (int i = 0, size = headers.size(); i < size; i++) {
            this.responseHeaders.put(headers.name(i).toLowerCase(), headers.value(i));
        }
    }

    /**
     * Picks one of three bodies: the raw bodyBytes, a multipart upload, or a url-encoded form.
     */
    private RequestBody buildRequestBody() {
        if (null != this.bodyBytes) {
            // The map lookup is case-sensitive, so only a header added under exactly Content-Type
            // is used.
            String contentType = HttpRequest.this.headers.get("Content-Type");
            if (!StringUtil.isEmptyOrNull(contentType)) {
                return RequestBody.create(MediaType.parse(contentType), this.bodyBytes);
            }
            else {
                return RequestBody.create(FORM_MEDIA_TYPE, this.bodyBytes);
            }
        }
        else if (!this.disableMultipart && POST == this.method
                && this.responseType == RESPONSE_FILE) {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            if (null != this.formParams && this.formParams.size() > 0) {
                for (Entry<String, String> entry : this.formParams.entrySet()) {
                    multipartBuilder.addPart(
                            Headers.of("Content-Disposition",
                                    "form-data; name=\"" + entry.getKey() + "\""),
                            RequestBody.create(null, entry.getValue()));
                }
            }
            // If the file is missing, it is left out and only the form parts are sent; the part's
            // filename is the full path.
            File file = new File(this.filePath);
            if (file.exists()) {
                String mimeType = NetUtils.getMimeType(this.filePath);
                RequestBody attachBody = RequestBody.create(MediaType.parse(mimeType), file);
                multipartBuilder.addFormDataPart("file", this.filePath, attachBody);
            }
            return multipartBuilder.build();
        }
        else {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            try {
                // Null keys or values are skipped. A null formParams makes this loop throw, which
                // is reported through onError, and null is returned.
                for (Entry<String, String> entry : this.formParams.entrySet()) {
                    if (null != entry && null != entry.getKey() && null != entry.getValue()) {
                        formBodyBuilder.add(entry.getKey(), entry.getValue());
                    }
                }
                return formBodyBuilder.build();
            } catch (Exception e) {
                this.onError("getRequestBody error:" + e);
                return null;
            }
        }
    }

    /**
     * OkHttp rejects null or malformed header names and values. The first rejection is reported
     * through onError, and the headers added before it are still returned.
     */
    private Headers buildHeaders() {
        Headers.Builder builder = new Headers.Builder();
        try {
            for (Entry<String, String> header : this.headers.entrySet()) {
                builder.add(header.getKey(), header.getValue());
            }
        } catch (Exception e) {
            this.onError("getHeaders error:" + e);
        }
        return builder.build();
    }

    /**
     * Delivers the response according to responseType. Every exit closes the response and sends
     * requestInfo to reportNetStatus.
     */
    private void handleResponse(final Response response) {
        try {
            if (!isCanceled()) {
                this.statusCode = response.code();
                this.requestInfo.errorCode = this.statusCode;
                if (response.isSuccessful()) {
                    switch (this.responseType) {
                    default:
                        break;
                    case RESPONSE_STRING:
                        if (!isCanceled() && this.listener != null) {
                            String respStr = response.body().string();
                            if (null != respStr) {
                                this.requestInfo.duration = respStr.length();
                            }
                            OkHttpHelper.logHttp(this.requestInfo.requestId, false,
                                    "body:" + respStr);
                            // event 5: finished with a string body
                            this.listener.onEvent(this, 5, respStr);
                        }
                        break;
                    case RESPONSE_BYTES:
                        if (!isCanceled() && this.listener != null) {
                            byte[] respBx = response.body().bytes();
                            if (null != respBx) {
                                this.requestInfo.duration = respBx.length;
                            }
                            // event 6: finished with a byte body
                            this.listener.onEvent(this, 6, respBx);
                        }
                        break;
                    case RESPONSE_FILE:
                        // This is the same test that performRequest uses to skip deleting the
                        // file, so an upload never writes its reply into filePath.
                        if (!this.disableMultipart && POST == this.method
                                && this.responseType == RESPONSE_FILE) {
                            // an upload's answer is delivered as a string body
                            if (!isCanceled() && this.listener != null) {
                                this.listener.onEvent(this, 5, response.body().string());
                            }
                        }
                        else {
                            try {
                                if (!isCanceled()) {
                                    this.requestInfo.duration = response.body().contentLength();
                                    boolean success = this.writeToFile(response);
                                    if (success) {
                                        // event 7: file download finished
                                        this.notifyProgress(7);
                                    }
                                }
                            } catch (IOException e) {
                                if (!this.keepFile) {
                                    this.deleteDownloadFile();
                                }
                                // errorListener may claim the exception; otherwise onError fires,
                                // and the failure goes to the monitor unless the request was
                                // canceled in the meantime.
                                if ((this.errorListener == null
                                        || !this.errorListener.onError(this, e))
                                        && !this.isCanceled()) {
                                    this.onError("file write error");
                                    if (!this.isCanceled()) {
                                        OkHttpHelper.reportMonitor(999, this.requestInfo.state,
                                                e.toString(), this.host, this.path, e);
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // A not-modified reply yields event 9 with no payload; other non-success codes
                    // below 400 produce no event at all.
                    if (HttpURLConnection.HTTP_NOT_MODIFIED == this.statusCode) {
                        if (!this.isCanceled() && this.listener != null) {
                            // event 9: not modified
                            this.listener.onEvent(this, 9, null);
                        }
                    }
                    else if (this.statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        // Status 699 skips the monitor report but still ends in onError.
                        if (this.statusCode != 699) {
                            OkHttpHelper.reportMonitor(4, this.statusCode, this.path,
                                    this.requestInfo.state, this.host);
                        }
                        this.onError("status error:" + this.statusCode);
                    }
                }
            }
            else {
                this.onError("call is canceled");
            }
        } catch (Exception e) {
            // Sets the same failure bit as the error paths in performRequest before reporting.
            this.requestInfo.statusCode |= 2;
            if ((this.errorListener == null || !this.errorListener.onError(this, e))
                    && !this.isCanceled()) {
                this.onError("handleResponse error:" + e);
                if (!this.isCanceled()) {
                    OkHttpHelper.reportMonitor(999, this.requestInfo.state, e.toString(),
                            this.host, this.path, e);
                }
            }
        } finally {
            Util.closeQuietly(response);
            OkHttpHelper.reportNetStatus(this.requestInfo);
        }
    }

    /**
     * The counter starts at 0, so the first request logs a marker and gets id 1, the next gets 2,
     * and so on. The class lock keeps concurrent constructors from getting the same id.
     */
    private void init(ResultListener logger) {
        this.config = logger;
        OkHttpHelper.setLogger(logger);
        synchronized (HttpRequest.class) {
            if (null == this.requestInfo) {
                this.requestInfo = new CacheInfo();
            }
            if (0 == HttpRequest.requestCounter) {
                OkHttpHelper.logHttp(1L, false, "===ApplicationFirstChannel===");
            }
            HttpRequest.requestCounter++;
            this.requestInfo.requestId = HttpRequest.requestCounter;
        }
    }

    /**
     * With forceCache true, the call runs synchronously on the caller's thread. Every entry method
     * here passes false, so calls are enqueued and handleResponse runs on an OkHttp thread.
     */
    private void performRequest(boolean forceCache, String url, int method, int responseType) {
        try {
            // These early failures call listener directly and bypass onError, so no file is
            // deleted and errorListener is not asked.
            if (NetUtil.isInvalid()) {
                this.listener.onEvent(this, 0, "net invalid");
            }
            else if (StringUtil.isEmptyOrNull(url)) {
                this.listener.onEvent(this, 0, "url is null");
            }
            else {
                this.url = this.normalizeUrl(url);
                this.method = method;
                this.responseType = responseType;
                // Skipped for multipart uploads, where filePath is the file being sent.
                if (this.method != POST || this.disableMultipart) {
                    if (responseType == RESPONSE_FILE && !this.keepFile) {
                        this.deleteDownloadFile();
                    }
                }
                Request.Builder builder = new Request.Builder().url(this.url).tag(this.requestInfo);
                this.requestInfo.maxRetry = this.maxRetries;
                // originalUrl keeps the caller's URL, while this.url holds the normalized one,
                // which the interceptor may later replace with a redirect target.
                this.requestInfo.originalUrl = url;
                if (NetUtil.isWifi()) {
                    // Bit 1 is set when NetUtil.isWifi reports true.
                    this.requestInfo.statusCode |= 1;
                }
                Headers headers = this.buildHeaders();
                if (headers != null) {
                    builder.headers(headers);
                }
                switch (this.method) {
                default:
                    break;
                case GET:
                    builder = builder.get();
                    break;
                case POST:
                    builder = builder.post(this.buildRequestBody());
                    break;
                case HEAD:
                    builder = builder.head();
                }
                // Its onResponse records the status code, a redirect target and the response
                // headers on this request.
                this.requestInfo.source = new InterceptListener() {
                    @Override
                    public void onRequest(Request request) {
                    }

                    @Override
                    public void onResponse(Response response) {
                        if (response == null) {
                            return;
                        }
                        HttpRequest.this.statusCode = response.code();
                        // For 301, 302 or 303, reflection reads a field named headers from the
                        // body; a non-empty location value there replaces this.url, and any
                        // failure is only printed.
                        if (HttpRequest.this.isRedirect() && response.body() != null) {
                            try {
                                // the redirect target is read from the body's private headers
                                RealResponseBody body = (RealResponseBody) response.body();
                                Headers headers = (Headers) HttpRequest.getFieldValue(body,
                                        "headers");
                                String location = headers.get("location");
                                if (!TextUtils.isEmpty(location)) {
                                    HttpRequest.this.url = location;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Headers are stored and event 10 is sent only when a listener is set, so
                        // without one lastModified stays unset.
                        if (HttpRequest.this.listener != null) {
                            HttpRequest.this.saveResponseHeaders(response.headers());
                            if (HttpRequest.this.useLastModified) {
                                HttpRequest.this.lastModified = HttpRequest.this.responseHeaders
                                        .get("last-modified");
                            }
                            // event 10: response headers received
                            HttpRequest.this.listener.onEvent(HttpRequest.this, 10,
                                    HttpRequest.this.responseHeaders);
                        }
                    }
                };
                Request req = builder.build();
                HttpUrl httpUrl = req.url();
                // host and path come from the parsed URL and are used in monitor reports.
                this.host = httpUrl.host();
                this.path = httpUrl.encodedPath();
                OkHttpClient okhttpClient = OkHttpHelper.createClient(this.requestInfo);
                this.call = okhttpClient.newCall(req);
                if (forceCache) {
                    this.handleResponse(this.call.execute());
                }
                else {
                    this.call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Unless errorListener claims it, a network failure fires onError, the
                            // monitor and reportNetStatus with the failure bit set; once the
                            // request is canceled, nothing is reported.
                            if (HttpRequest.this.errorListener == null
                                    || !HttpRequest.this.errorListener.onError(
                                            HttpRequest.this, e)) {
                                if (!HttpRequest.this.isCanceled()) {
                                    HttpRequest.this.onError("call error:" + e);
                                    OkHttpHelper.reportMonitor(999,
                                            HttpRequest.this.requestInfo.state, e.toString(),
                                            HttpRequest.this.host, HttpRequest.this.path, e);
                                    HttpRequest.this.requestInfo.statusCode |= 2;
                                    OkHttpHelper.reportNetStatus(HttpRequest.this.requestInfo);
                                }

                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            HttpRequest.this.handleResponse(response);
                        }
                    });
                }
            }
        } catch (SocketTimeoutException e) {
            // A timeout thrown during setup gets its own monitor code; other throwables share the
            // generic path below.
            if ((this.errorListener == null || !this.errorListener.onError(this, e))
                    && !this.isCanceled()) {
                this.onError("performRequest error:" + e);
                OkHttpHelper.reportMonitor(2, this.host,
                        this.requestInfo.state, this.path, e.getMessage());
                this.requestInfo.statusCode |= 2;
                OkHttpHelper.reportNetStatus(this.requestInfo);
            }
        } catch (Throwable e) {
            if ((this.errorListener == null || !this.errorListener.onError(this, e))
                    && !this.isCanceled()) {
                this.onError("performRequest error:" + e);
                OkHttpHelper.reportMonitor(999, this.requestInfo.state,
                        e.toString(), this.host, this.path, e);
                this.requestInfo.statusCode |= 2;
                OkHttpHelper.reportNetStatus(this.requestInfo);
            }
        }

    }

    /**
     * Builds a new DownloadInfo2 for each call, so a listener can keep it; events 7 and 8 use it.
     */
    private void notifyProgress(int event) {
        if (HttpRequest.this.listener != null) {
            DownloadInfo2 progressInfo = new DownloadInfo2();
            progressInfo.filePath = this.filePath;
            progressInfo.totalLength = this.totalLength;
            progressInfo.downloadedLength = this.downloadedBytes;
            progressInfo.lastModified = this.lastModified;
            this.listener.onEvent(this, event, progressInfo);
        }
    }

    /**
     * True before performRequest has created a call, after cancel clears it, and when the check
     * itself throws, so events outside a request's life are silenced.
     */
    private boolean isCanceled() {
        try {
            return null == this.call || this.call.isCanceled();
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * Searches the object's class and then each superclass for a declared field of that name,
     * makes it accessible and reads it. Returns null for a null object, a name that no class
     * declares, or a failed read.
     */
    public static Object getFieldValue(Object object, String fieldName) {
        if (null == object) {
            return null;
        }
        Field field = null;
        for (Class<?> ownerClass = object.getClass(); field == null
                && ownerClass != null; ownerClass = ownerClass.getSuperclass()) {
            try {
                field = ownerClass.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                }
            } catch (Exception e) {
                // not declared here, try the superclass
            }
        }
        Object result = null;
        if (null != field) {
            try {
                result = field.get(object);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
