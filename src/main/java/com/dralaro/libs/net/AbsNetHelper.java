/*
 * Abstract HTTP helper that signs request parameters, starts requests on a new CacheWriter, and
 * hands parsed API responses to typed callbacks. Public entry points lead to doRequest, doPost,
 * doUpload, doDownloadBytes or createDownloader. Each of these builds a CacheWriter, attaches a
 * ResponseListener, merges and signs parameters through signParams, may show progress through
 * prepareRequest, and then starts the transfer. Text responses go through dispatchResponse, which
 * uses ApiResponse and the callback's type argument to choose between notifySuccess and
 * notifyError. The progress fields are shared across requests: setProgress arms them before a
 * call, each request copies progressShowing when it starts, and dismissProgress clears them when
 * that request ends.
 */
package com.dralaro.libs.net;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.Util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.CacheFilter;
import app.http.CacheInfo;
import app.http.CacheWriter;
import app.http.DownloadInfo2;
import app.http.ErrorHandler;
import app.http.HttpRequest;
import app.http.IntPair;
import app.http.ResponseListener;

import net.ellazo.ApiResponse;
import net.ellazo.NetListenerAdapter;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

public abstract class AbsNetHelper {

    /**
     * Read once at the start of each request into needDismissProgress, so calling setProgress
     * after a request has started does not affect that request. Cleared by dismissProgress, by the
     * progress cancel action, or by prepareRequest when the network is invalid.
     */
    private volatile boolean progressShowing = false;
    /**
     * Passed to showProgress by prepareRequest; setProgressState replaces an empty value with
     * getProgressDefaultMessage.
     */
    private String progressMessage = "";
    private boolean progressCancelable = false;

    /**
     * Becomes true on the UI thread once prepareRequest has shown progress, so a second armed
     * request that starts before the first one finishes does not call showProgress again.
     */
    private volatile boolean signing = false;
    /**
     * Filled lazily from getUserSignKeys on the first signParams call and then reused; if the
     * subclass returns null, the lookup is repeated on every later call.
     */
    private Set<String> userSignKeys;

    @Nullable
    public <T> RequestHandle get(String url, ResultCallbackAdapter<T> callback) {
        // Even without params the URL still gets the common params and the signature, because
        // requestCached goes through appendSign.
        return getWithSign(url, callback, CacheMode.NET_ONLY);
    }

    @Nullable
    public <T> RequestHandle postBytes(String url, ResultCallbackAdapter<T> callback, byte[] postData) {
        // The raw body is sent through doRequest's writeBytes branch; only the common params and
        // the signature go on the URL.
        return requestCached(url, callback, CacheMode.NET_ONLY, postData);
    }

    @Nullable
    public RequestHandle getByteArray(String url, ResultCallbackAdapter<byte[]> callback) {
        // Passing a null body makes doDownloadBytes call getBytes instead of postBytes.
        return postByteArray(url, null, callback);
    }

    @Nullable
    public RequestHandle postByteArray(String url, byte[] postData, ResultCallbackAdapter<byte[]> callback) {
        return doDownloadBytes(url, postData, callback);
    }

    @Nullable
    public <T> RequestHandle getWithSign(String url, ResultCallbackAdapter<T> callback, CacheMode cacheMode) {
        // The null becomes a null Param array, which signParams accepts and skips.
        return getWithParams(url, callback, cacheMode, null);
    }

    @Nullable
    public <T> RequestHandle getWithParams(String url, ResultCallbackAdapter<T> callback, CacheMode cacheMode, Param... params) {
        return requestCached(url, callback, cacheMode, null, params);
    }

    @Nullable
    public <T> RequestHandle getFromNet(String url, ResultCallbackAdapter<T> callback, Param... params) {
        return getWithParams(url, callback, CacheMode.NET_ONLY, params);
    }

    @Nullable
    public <T> RequestHandle postWithParams(String url, ResultCallbackAdapter<T> callback, Param... params) {
        // The response type comes from the callback's class; if it cannot be resolved,
        // responseClass is null and dispatchResponse passes the whole response text.
        return doPost(url, callback, callback != null ? resolveTypeArg(callback.getClass()) : null, params);
    }

    @Nullable
    public <T> RequestHandle uploadFile(String url, String postData, ResultCallbackAdapter<T> callback, Param... params) {
        // The postData string is passed on as the file path that doUpload sends along with the
        // signed form fields.
        return doUpload(url, postData, callback, callback != null ? resolveTypeArg(callback.getClass()) : null, params);
    }

    @Nullable
    public DownloadRequest download(final String url, String saveAs, final NetListenerAdapter listener) {
        // -1 for buffer size and retries leaves the CacheWriter defaults in place, because
        // createDownloader applies only positive values.
        DownloadRequest request = createDownloader(-1, -1, null, listener);
        request.download(url, saveAs);
        return request;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public DownloadRequest createDownloader(int bufferSize, int maxRetries, Map<String, String> headers, final NetListenerAdapter listener) {
        // Turns CacheWriter event modes into NetListenerAdapter calls; modes not listed in the
        // switch are ignored.
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onEvent(HttpRequest httpRequest, int mode, Object result) {
                if (listener == null) {
                    return;
                }
                switch (mode) {
                    case 4:
                        IntPair pair = (IntPair) result;
                        // onProgress receives pair.second as its first argument and pair.first as
                        // its second.
                        listener.onProgress(pair.second, pair.first);
                        break;
                    case 0: {
                        // By default the code is -5 and the message is the event's string. When
                        // NetUtil reports the network invalid, these become -3 and
                        // getNetErrorMessage. The error goes straight to the listener, without
                        // interceptError and without switching threads.
                        int code = -5;
                        String msg = "";
                        if (result instanceof String) {
                            msg = result.toString();
                        }
                        if (NetUtil.isInvalid()) {
                            code = -3;
                            msg = getNetErrorMessage();
                        }
                        listener.onError(new NetException(code, msg, false));
                        break;
                    }
                    case 7: {
                        DownloadInfo2 info = (DownloadInfo2) result;
                        listener.onResponse(info.downloadedLength, info.totalLength, info.filePath, info.lastModified);
                        break;
                    }
                    case 8: {
                        DownloadInfo2 info = (DownloadInfo2) result;
                        listener.onNotify(info.downloadedLength, info.totalLength, info.filePath, info.lastModified);
                        break;
                    }
                }
            }
        };

        // Every downloader owns its own CacheWriter, so cancelling one DownloadRequest does not
        // touch another.
        CacheWriter writer = new CacheWriter(getBaseUrls(), getLogger());
        if (bufferSize > 0) {
            writer.setBufferSize(bufferSize);
        }
        if (maxRetries > 0) {
            writer.setMaxRetries(maxRetries);
        }
        if (headers != null) {
            writer.addHeaders(headers);
        }
        DownloadRequest result = new DownloadRequest(writer, getLogger());
        // With a null listener, responseListener is never attached, and the writer reports no
        // events.
        if (listener != null) {
            writer.setListener(responseListener);
        }
        return result;
    }




    // 拼接公共参数和签名到url
    public String buildUrl(String path, Param... params) {
        // Uses requestId -1, which shows up only in the signing log line.
        return appendSign(-1L, path, params);
    }

    // 客户端签名
    public abstract String clientSign(String signParams);

    // 用户签名
    public abstract String userSign(String signParams);

    // 需要参与签名的参数名
    public abstract Set<String> getUserSignKeys();

    // 签名参数名称，默认sign
    public String getSignParamName() {
        return "sign";
    }

    // 获取公共参数
    public abstract Param[] getCommonParams();

    public void setProgress(boolean showProgress, String progressMessage) {
        // Progress armed this way cannot be cancelled by the user.
        setProgressState(showProgress, progressMessage, false);
    }

    public void setProgressState(boolean showProgress, String progressMessage, boolean progressCancelable) {
        this.progressShowing = showProgress;
        // Empty or null falls back to the default text.
        this.progressMessage = TextUtils.isEmpty(progressMessage) ? getProgressDefaultMessage() : progressMessage;
        this.progressCancelable = progressCancelable;
    }

    public String getProgressDefaultMessage() {
        return "正在处理...";
    }

    // 创建普通参数
    public Param createParam(String key, String value) {
        // Where signParams puts this Param depends on its type field: type 1 stays unsigned unless
        // its key is in userSignKeys, and any other type is signed.
        return Param.ofType2(key, value);
    }

    // 重写实现参数是用户签名参数
    public Param createUserParam(String key, String value) {
        // A Param of type 3 is always signed when passed as a request param, and it makes
        // signParams call userSign instead of clientSign.
        return Param.ofType3(key, value);
    }

    public String getNetErrorMessage() {
        return "网络不佳，请稍后再试";
    }

    // 返回true则拦截, 做一些全局默认处理
    public boolean interceptError(int code, String msg, boolean cache) {
        // notifyError checks this first; returning true drops the error before it reaches the
        // callback, for both cached and network results.
        return false;
    }

    /**
     * Passed to every CacheWriter this class constructs.
     */
    public abstract List<String> getBaseUrls();

    /**
     * May return null; every logging site checks for that first.
     */
    public abstract NetLogger getLogger();

    /**
     * Called on the UI thread by dismissProgress, only for requests that started while progress
     * was armed.
     */
    public abstract void onRequestFinished();

    /**
     * The cancel action resets the three progress fields and cancels the request's handle.
     */
    public abstract void showProgress(String message, Runnable cancel, boolean cancelable);

    public static class RequestHandle {
        /**
         * Set to null by cancel, so calling cancel again does nothing.
         */
        CacheWriter request;

        RequestHandle(CacheWriter cacheWriter) {
            request = cacheWriter;
        }

        public void cancel() {
            if (request != null) {
                request.cancel();
                request = null;
            }
        }
    }

    /**
     * Every method returns early, or returns an empty URL, once cancel has set request to null.
     */
    public static class DownloadRequest {
        CacheWriter request;
        NetLogger mLogger;

        public DownloadRequest(CacheWriter cacheWriter, NetLogger logger) {
            request = cacheWriter;
            mLogger = logger;
        }

        public void cancel() {
            if (request != null) {
                request.cancel();
                request = null;
            }
        }

        public void pause() {
            if(request != null) {
                request.deleteDownloadFile();
            }
        }

        // 从头开始下载
        public void download (String url, String saveAs) {
            // Calls getToFile, so the transfer starts from the beginning of the file.
            if (request == null) {
                return;
            }
            if (mLogger != null) {
                mLogger.logInfo("AbsNetHelper", "download --> " + url);
            }
            request.getToFile(url, saveAs);
        }

        // 继续下载
        public void resumeDownload(String range, String url, String saveAs) {
            if (request == null) {
                return;
            }
            if (mLogger != null) {
                mLogger.logInfo("AbsNetHelper", "download continue --> " + url);
            }
            // The range value is sent exactly as the caller gives it, and the transfer then goes
            // through downloadToFile.
            request.addHeader("Range", range);
            request.downloadToFile(url, saveAs);
        }

        public String getUrl() {
            if (request == null) {
                // An empty string, not null, after cancel.
                return "";
            }
            return request.getUrl();
        }

        // 返回true拦截错误   false不作处理
        public void setErrorInterceptor(final ErrorInterceptor interceptor) {
            // A null interceptor leaves any error listener already set on the writer in place.
            if (request == null || interceptor == null) {
                return;
            }
            request.setErrorListener(new ErrorHandler() {
                @Override
                public boolean onError(HttpRequest httpRequest, Throwable throwable) {
                    // The interceptor's boolean is returned as-is to the writer's ErrorHandler.
                    return interceptor.intercept(DownloadRequest.this, throwable);
                }
            });
        }
    }

    public interface NetLogger {
        void logInfo(String tag, String content);
        void logError(String tag, String content);
    }
    public interface ErrorInterceptor {
        boolean intercept(DownloadRequest request, Throwable e);
    }

    // ----------------------------- 不常用接口 -----------------------------------------//
    private RequestHandle doDownloadBytes(final String requestUrl, final byte[] postData, final ResultCallbackAdapter<byte[]> callback) {
        // This check runs before any writer is created, so no progress is shown and the caller
        // gets null.
        if (NetUtil.isInvalid()) {
            notifyError(callback, -3, getNetErrorMessage(), false);
            return null;
        }
        // Copied before the listener is built, so a later setProgress cannot change how this
        // request's end is handled.
        final boolean needDismissProgress = this.progressShowing;
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onEvent(final HttpRequest httpRequest, int mode, Object result) {
                switch (mode) {
                    case 0: {
                        // Mode 0 goes to notifyResult, which reports an error code taken from the
                        // request info.
                        notifyResult(callback, httpRequest, needDismissProgress);
                        break;
                    }

                    case 6 : {
                        dismissProgress(needDismissProgress);
                        // Any result that is not a byte array is reported as code -1.
                        if (result instanceof byte[]) {
                            if (callback != null) {
                                // This pattern is used throughout: when callback.isEnabled() is
                                // false, delivery happens on the thread that raised the event;
                                // when it is true, delivery is posted to the UI thread.
                                if (!callback.isEnabled()) {
                                    callback.onResult((byte[])result, false);
                                } else {
                                    final Object data = result;
                                    Util.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onResult((byte[])data, false);
                                        }
                                    });
                                }
                            }
                        } else {
                            notifyError(callback, -1, "数据异常", false);
                        }
                        break;
                    }
                }
            }
        };
        CacheWriter writer = new CacheWriter(getBaseUrls(), getLogger());
        RequestHandle result = new RequestHandle(writer);
        // The request id tags every log line for this request and goes into the signing log line
        // inside appendSign.
        long requestId = writer.getRequestId();
        String url = appendSign(requestId, requestUrl);
        if (getLogger() != null) {
            getLogger().logInfo("AbsNetHelper", requestId + " -> getByteArray --> " + url);
        }
        // Progress is scheduled before the listener is attached and before the transfer starts.
        prepareRequest(needDismissProgress, result);
        writer.setListener(listener);
        if (postData == null) {
            writer.getBytes(url);
        } else {
            writer.postBytes(url, postData);
        }
        return result;
    }

    // ----------------------------- 内部接口 -----------------------------------------//
    private <T> RequestHandle requestCached(final String requestUrl, final ResultCallbackAdapter<T> callback, CacheMode cacheMode, byte[] postData, Param... params) {
        Class<?> responseClass = callback != null ? resolveTypeArg(callback.getClass()) : null;
        return doRequest(requestUrl, callback, responseClass, cacheMode, postData, params);
    }

    @SuppressWarnings("unchecked")
    private <T> RequestHandle doRequest(final String requestUrl, final ResultCallbackAdapter<T> callback, final Class<?> responseClass, final CacheMode cacheMode, byte[] postData, Param... params) {
        // Offline requests go on in every cache mode except NET_ONLY, so that cached data can
        // still be read.
        if (NetUtil.isInvalid() && cacheMode == CacheMode.NET_ONLY) {
            notifyError(callback, -3, getNetErrorMessage(), false);
            return null;
        }
        final boolean needDismissProgress = this.progressShowing;
        CacheWriter writer = new CacheWriter(getBaseUrls(), getLogger());
        final long requestId = writer.getRequestId();
        // 网络请求回调
        ResponseListener webListener = new ResponseListener() {
            @Override
            public void onEvent(final HttpRequest httpRequest, int mode, Object result) {
                switch (mode) {
                    case 0: {
                        if (getLogger() != null) {
                            getLogger().logInfo("AbsNetHelper", requestId + " -> result --> " + result);
                        }
                        notifyResult(callback, httpRequest, needDismissProgress);
                        break;
                    }

                    case 5 : {
                        if (getLogger() != null) {
                            getLogger().logInfo("AbsNetHelper", requestId + " -> result --> " + result);
                        }
                        dismissProgress(needDismissProgress);
                        // A network result is dispatched with isCache false; the success flag it
                        // returns is not used here.
                        dispatchResponse(result, responseClass, callback, false);
                        break;
                    }
                }
            }
        };
        String url = appendSign(requestId, requestUrl, params);
        if (getLogger() != null) {
            getLogger().logInfo("AbsNetHelper", requestId + " -> get --> " + url);
        }
        RequestHandle result = new RequestHandle(writer);
        prepareRequest(needDismissProgress, result);
        writer.setListener(webListener);
        // 读取缓存
        if (cacheMode != CacheMode.NET_ONLY) {
            writer.setFilter(new CacheFilter() {
                @Override
                public boolean accept(String data) {
                    return dispatchResponse(data, responseClass, callback, true);
                }
            });
        }
        if (postData != null) {
            // The request type comes from the cache mode; for example, CACHE_THEN_NET gives 11.
            writer.writeBytes(url, postData, cacheMode.getRequstType(), 1);
        } else {
            writer.getCached(url, cacheMode.getRequstType(), 1);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private <T> RequestHandle doPost(final String requestUrl, final ResultCallbackAdapter<T> callback, final Class<?> responseClass, Param... params) {
        // With no params, the call falls back to a signed GET with NET_ONLY; the responseClass
        // passed in is ignored, because getWithSign resolves it again from the callback.
        if(params == null || params.length == 0) {
            return getWithSign(requestUrl, callback, CacheMode.NET_ONLY);
        }
        if (NetUtil.isInvalid()) {
            notifyError(callback, -3, getNetErrorMessage(), false);
            return null;
        }
        final boolean needDismissProgress = this.progressShowing;
        try {
            final CacheWriter writer = new CacheWriter(getBaseUrls(), getLogger());
            final long requestId = writer.getRequestId();
            // 网络请求回调
            ResponseListener webListener = new ResponseListener() {
                @Override
                public void onEvent(HttpRequest httpRequest, int mode, Object result) {
                    switch (mode) {
                        case 0: {
                            if (getLogger() != null) {
                                getLogger().logInfo("AbsNetHelper", requestId + " -> result --> " + result);
                            }
                            notifyResult(callback, httpRequest, needDismissProgress);
                            break;
                        }

                        case 5 : {
                            if (getLogger() != null) {
                                getLogger().logInfo("AbsNetHelper", requestId + " -> result --> " + result);
                            }
                            dismissProgress(needDismissProgress);
                            dispatchResponse(result, responseClass, callback, false);
                            break;
                        }
                    }
                }
            };

            RequestHandle result = new RequestHandle(writer);
            prepareRequest(needDismissProgress, result);
            writer.setListener(webListener);

            // The signed query string becomes the request body, while requestUrl is sent without
            // common params or a signature.
            String postData = buildSignedQuery(requestId, params);
            if (getLogger() != null) {
                getLogger().logInfo("AbsNetHelper", requestId + " -> post --> " + requestUrl + " , postData --> " + postData);
            }

            // UTF-8 is a charset every Java platform must support, so the catch below returns null
            // only if getBytes somehow rejects it.
            writer.writeBytes(requestUrl, postData.getBytes("UTF-8"), 2, 1);
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T> RequestHandle doUpload(final String requestUrl, final String filePathName, final ResultCallbackAdapter<T> callback, final Class<?> responseClass, Param... params) {
        if (NetUtil.isInvalid()) {
            notifyError(callback, -3, getNetErrorMessage(), false);
            return null;
        }
        final boolean needDismissProgress = this.progressShowing;
        final CacheWriter writer = new CacheWriter(getBaseUrls(), getLogger());
        final long requestId = writer.getRequestId();

        // 网络请求回调
        ResponseListener webListener = new ResponseListener() {
            @Override
            public void onEvent(HttpRequest httpRequest, int mode, Object result) {
                switch (mode) {
                    case 0: {
                        if (getLogger() != null) {
                            getLogger().logInfo("AbsNetHelper", requestId + " -> result --> " + result);
                        }
                        notifyResult(callback, httpRequest, needDismissProgress);
                        break;
                    }

                    case 5 : {
                        if (getLogger() != null) {
                            getLogger().logInfo("AbsNetHelper", requestId + " -> result --> " + result);
                        }
                        dismissProgress(needDismissProgress);
                        dispatchResponse(result, responseClass, callback, false);
                        break;
                    }
                }
            }
        };
        RequestHandle result = new RequestHandle(writer);
        prepareRequest(needDismissProgress, result);
        writer.setListener(webListener);

        // Unsigned params are put into the map first and signed ones second, so a signed value
        // replaces an unsigned one that has the same key.
        Map<String, String> postData = buildParamMap(requestId, params);
        if (getLogger() != null) {
            getLogger().logInfo("AbsNetHelper", requestId + " -> upload --> " + requestUrl + " , postData --> " + postData + " , filePathName --> " + filePathName);
        }
        writer.postFormToFile(requestUrl, postData, filePathName, false);
        return result;
    }


    /**
     * Always posts to the UI thread, but only a request that started with progress armed clears
     * the shared fields and calls onRequestFinished. A request without progress therefore does not
     * hide another request's indicator.
     */
    private void dismissProgress(final boolean needDismissProgress) {
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (needDismissProgress) {
                    progressShowing = false;
                    signing = false;
                    progressCancelable = false;
                    onRequestFinished();
                }
            }
        });
    }

    /**
     * When request info is present, its errorCode is reported with an empty message; otherwise the
     * code is -3 with getNetErrorMessage. Progress is dismissed before the error is delivered.
     */
    private <T> void notifyResult(final ResultCallbackAdapter<T> callback, final HttpRequest httpRequest, boolean needDismissProgress) {
        int code = -3;
        String message = "";
        CacheInfo info = httpRequest != null ? httpRequest.requestInfo : null;
        if (info != null) {
            code = info.errorCode;
        } else {
            message = getNetErrorMessage();
        }
        dismissProgress(needDismissProgress);
        notifyError(callback, code, message, false);
    }

    /**
     * The order is: interceptError may swallow the error, a null callback drops it, and otherwise
     * it is delivered on the current thread or the UI thread depending on isEnabled.
     */
    private <T> void notifyError(final ResultCallbackAdapter<T> callback, final int code, final String msg, final boolean cache) {
        if (interceptError(code, msg, cache)) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (!callback.isEnabled()) {
            callback.onError(new NetException(code, msg, cache));
        } else {
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new NetException(code, msg, cache));
                }
            });
        }
    }

    /**
     * Returns true only for a successful ApiResponse. For String the data string is delivered; for
     * JSONObject or JSONArray the parsed data is delivered when present; any other class is built
     * from dataObject with fastjson. If JSONObject is requested but only dataArray exists, the
     * call falls through to the array error. A failed response reports ApiResponse's code and msg.
     */
    private <T> boolean dispatchResponse(Object responseData, final Class<?> responseClass, final ResultCallbackAdapter<T> callback, final boolean isCache) {
        try {
            String resultStr = String.valueOf(responseData);
            ApiResponse response = ApiResponse.parseResponse(resultStr);
            if (response.isSuccess()) {
                if (responseClass != null) {
                    if (responseClass == String.class) {
                        notifySuccess(callback, response.getDataString(), isCache);
                    } else if (responseClass == JSONObject.class && response.dataObject != null) {
                        notifySuccess(callback, response.dataObject, isCache);
                    } else if (responseClass == JSONArray.class && response.dataArray != null) {
                        notifySuccess(callback, response.dataArray, isCache);
                    } else if (response.dataObject != null) {
                        notifySuccess(callback, JSON.parseObject(response.dataObject.toString(), responseClass), isCache);
                    } else if (response.dataArray != null) {
                        notifyError(callback, response.code, "返回了数组，请修改调用参数", isCache);
                    } else {
                        notifyError(callback, response.code, "data为空，若不需要data则泛型应为Object", isCache);
                    }
                } else {
                    // A null responseClass, meaning an Object or unresolvable type argument,
                    // receives the full response text rather than the data field.
                    notifySuccess(callback, resultStr, isCache);
                }
                // 返回成功
                return true;
            } else {
                notifyError(callback, response.code, response.msg, isCache);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(callback, -4, e.getMessage(), isCache);
        }
        return false;
    }

    /**
     * The cast to T is unchecked, so a mismatch between responseClass and T only shows up inside
     * the callback.
     */
    private <T> void notifySuccess(final ResultCallbackAdapter<T> callback, final Object responseData, final boolean isCache) {
        if (callback == null) {
            return;
        }
        if (!callback.isEnabled()) {
            callback.onResult((T)responseData, isCache);
        } else {
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult((T)responseData, isCache);
                }
            });
        }
    }

    private void prepareRequest(boolean needDismissProgress, final RequestHandle result) {
        // The callers always pass a handle, so only the network check decides here. In an offline
        // cache-mode request, progress is not shown and the shared flags are cleared.
        if (result == null || NetUtil.isInvalid()) {
            progressShowing = false;
            signing = false;
            progressCancelable = false;
            return;
        }
        // Shows progress only for an armed request, and only when no indicator is already up.
        if (needDismissProgress && !signing) {
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    signing = true;
                    showProgress(progressMessage, new Runnable() {
                        @Override
                        public void run() {
                            progressShowing = false;
                            signing = false;
                            progressCancelable = false;
                            result.cancel();
                        }
                    }, progressCancelable);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private Class<?> resolveTypeArg(Class<?> clazz) {
        return resolveTypeArgAt(clazz, 0);
    }

    // 反射获取参数类
    @SuppressWarnings("unchecked")
    private Class<?> resolveTypeArgAt(Class<?> clazz, int index) {
        Type type = null;
        // Only the first generic interface is checked, then the superclass. For example, an
        // anonymous callback declared with User as its type argument yields User.class, while
        // Object, a type variable, or a nested generic such as List of User yields null.
        Type[] types = clazz.getGenericInterfaces();
        if (types != null && types.length > 0) {
            type = types[0];
        }

        if (!(type instanceof ParameterizedType)) {
            type = clazz.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                return null;
            }
        }

        Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
        if (index >= arguments.length || index < 0) {
            return null;
        }

        if (!(arguments[index] instanceof Class)) {
            return null;
        }

        if (arguments[index] == Object.class) {
            return null;
        }
        return (Class<?>)arguments[index];
    }

    // 添加签名
    public String appendSign(long requestId, String url, Param... params) {
        String signedParams = buildSignedQuery(requestId, params);
        return TextUtils.isEmpty(signedParams) ? url : url + (url.indexOf('?') >= 0 ? "&" : "?") + signedParams;
    }

    // 拼装并签名 总参数(params 和 commonParams的和)
    private Map<String, String> buildParamMap(long requestId, Param... params) {
        // In the pair, first holds the unsigned params and second holds the signed params, which
        // include the sign param when one was computed.
        Pair<Set<Param>, TreeSet<Param>> mergeParams = signParams(requestId, params);
        return mergeParams(mergeParams.first, mergeParams.second);
    }

    private String buildSignedQuery(long requestId, Param... params) {
        Pair<Set<Param>, TreeSet<Param>> mergeParams = signParams(requestId, params);
        // Encodes the unsigned params first, then the signed params in TreeSet order.
        return encodeParams(mergeParams.first, mergeParams.second);
    }

    private Pair<Set<Param>, TreeSet<Param>> signParams(long requestId, Param... params) {
        if (userSignKeys == null) {
            userSignKeys = getUserSignKeys();
        }
        boolean needUserSign = false;
        // The TreeSet keeps Param's natural order, which also fixes the order of the sign source;
        // params that compare as equal collapse into one, as equal items do in the HashSet.
        TreeSet<Param> toSign = new TreeSet<>();
        Set<Param> unSign = new HashSet<>();
        if (params != null) {
            for (Param p : params) {
                // A request param stays unsigned only if its type is 1 and its key is not listed
                // in userSignKeys; any other param is signed, and type 3 also selects userSign.
                if (p.type == 1 && (userSignKeys == null || !userSignKeys.contains(p.key))) {
                    unSign.add(p);
                } else {
                    if (p.type == 3) {
                        needUserSign = true;
                    }
                    toSign.add(p);
                }
            }
        }
        Param[] commonParams = getCommonParams();
        if (commonParams != null && commonParams.length > 0) {
            for (Param p : commonParams) {
                // For a common param, only membership of its key in userSignKeys decides whether
                // it is signed; type 3 matters only for common params that end up signed.
                if (userSignKeys != null && userSignKeys.contains(p.key)) {
                    toSign.add(p);
                    if (p.type == 3) {
                        needUserSign = true;
                    }
                } else {
                    unSign.add(p);
                }
            }
        }
        // When nothing is signed, no sign param is added and the query holds only unsigned params.
        if (toSign.size() > 0) {
            String toSignStr = buildSignSource(toSign);
            if (getLogger() != null) {
                getLogger().logInfo("AbsNetHelper", requestId + " -> 签名原文 --> " + (needUserSign ? "用户签名" : "客户端签名") + " --> " + toSignStr);
            }
            String signValue = needUserSign ? userSign(toSignStr) : clientSign(toSignStr);
            // The sign param is added after the source string has been built, so it is not part of
            // its own input.
            toSign.add(Param.ofType1(getSignParamName(), signValue));
        }
        return Pair.create(unSign, toSign);
    }

    /**
     * Joins the raw values, without URL encoding, as key=value pairs with '&', skipping any pair
     * with an empty key or value. For example, a=1, b empty and c=3 give "a=1&c=3".
     */
    private String buildSignSource(TreeSet<Param> signParams) {
        if (signParams == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Param p : signParams) {
            if (TextUtils.isEmpty(p.key) || TextUtils.isEmpty(p.value)) {
                continue;
            }
            if (!first) {
                sb.append('&');
            } else {
                first = false;
            }
            sb.append(p.key).append('=').append(p.value);
        }
        return sb.toString();
    }

    private String encodeParams(Set<Param>... sets) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Set<Param> set : sets) {
            for (Param p : set) {
                if (TextUtils.isEmpty(p.key) || TextUtils.isEmpty(p.value)) {
                    continue;
                }
                if (!first) {
                    sb.append('&');
                } else {
                    first = false;
                }
                // Only values are URL-encoded; keys are written as-is, and the signature was
                // computed over the unencoded values.
                sb.append(p.key).append('=').append(URLEncoder.encode(p.value));
            }
        }
        return sb.toString();
    }

    /**
     * When the same key appears in more than one set, the later set wins, and params with an empty
     * key or value are left out.
     */
    private Map<String, String> mergeParams(Set<Param>... sets) {
        Map<String, String> result = new HashMap<>();
        for (Set<Param> set : sets) {
            for (Param p : set) {
                if (TextUtils.isEmpty(p.key) || TextUtils.isEmpty(p.value)) {
                    continue;
                }
                result.put(p.key, p.value);
            }
        }
        return result;
    }

    public enum CacheMode {
        CACHE_THEN_NET, CACHE_ELSE_NET, CACHE_ONLE, NET_ONLY;

        /**
         * Gives the request type passed to CacheWriter's getCached and writeBytes; NET_ONLY and
         * any unlisted constant both give 10.
         */
        public int getRequstType() {
            switch (this) {
                case CACHE_THEN_NET:
                    return 11;
                case CACHE_ELSE_NET:
                    return 13;
                case CACHE_ONLE:
                    return 1;
                default:
                case NET_ONLY:
                    return 10;
            }
        }
    }
}
