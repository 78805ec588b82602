/*
 * Builds and configures a single shared OkHttpClient, times each phase of a call and reports the
 * results through one pluggable logger. Every request is expected to carry a CacheInfo as its tag.
 * The event listener installed by createClient writes nanoTime start stamps into that tag, then
 * overwrites each stamp with the elapsed milliseconds when the matching end event arrives.
 * reportNetStatus and reportMonitor later read those fields and send tab-separated or JSON
 * summaries to the logger. The SSL helpers build a socket factory and trust manager from optional
 * key material and root certificates, falling back to the platform trust store. createClient uses
 * them only when defaultSsl is false.
 */
package com.dralaro.libs.net.http;

import android.text.TextUtils;

import com.dralaro.utils.FileUtil;
import com.dralaro.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RequestLine;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.json.JSONObject;

import app.http.CacheInfo;
import app.http.HttpDnsResolver;
import app.http.NetUtils;
import app.http.ResultListener;

import app.net.interceptor.CacheHeaderInterceptor;
import app.net.interceptor.InterceptListener;
import app.net.interceptor.RetryInterceptor;

/**
 * 封装okhttp请求库
 */

public final class OkHttpHelper {
    /**
     * Process-wide client built on the first createClient call; later calls return this same
     * instance, so configuration changes after that point have no effect.
     */
    public static OkHttpClient client;
    /**
     * Memoized cache directory; if assigned before getCacheFile runs, that value is used instead
     * of the computed default.
     */
    public static File cacheDir;
    /**
     * Sink for every log and report in this class; while null, logHttp, reportNetStatus and
     * reportMonitor do nothing.
     */
    public static ResultListener logger;

    /**
     * Verbosity is cumulative only for HEADERS: request lines and header lines are written only at
     * HEADERS, while the response status line is written at every level, NONE included.
     */
    public enum LogLevel {
        NONE,
        BASIC,
        HEADERS,
    }

    /**
     * Volatile because it is read on OkHttp's dispatcher threads from inside event callbacks, so a
     * change made on another thread becomes visible to them.
     */
    public static volatile LogLevel logLevel = LogLevel.HEADERS;

    //为true时使用系统默认的SSL配置
    public static boolean defaultSsl = true;

    /**
     * Pair handed to OkHttpClient.Builder.sslSocketFactory, which needs both the factory and the
     * trust manager that its context was initialised with.
     */
    public static class SslConfig {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * The trust manager is chosen in priority order. An explicitly passed manager wins. Otherwise
     * the first X509TrustManager built from serverRootCertificate is used, and if no roots were
     * given the platform default is used. The context is initialised with that single manager, so
     * the returned factory and the returned trustManager always agree.
     */
    public static SslConfig createSslConfig(X509TrustManager manager, InputStream serverCertificate, String protocolPassword,
                                            InputStream[] serverRootCertificate) throws Exception {
        SslConfig config = new SslConfig();
        // Returns null unless both a keystore stream and a password were supplied, in which case
        // the context gets no key managers from this class.
        KeyManager[] keyManagers = createKeyManagers(serverCertificate, protocolPassword);
        TrustManager[] trustManagers = createTrustManagers(serverRootCertificate);
        // A non-null manager makes the trust managers built from serverRootCertificate go unused.
        // The certificate streams are still parsed and closed.
        X509TrustManager trustManager = manager;
        if (manager == null) {
            if (trustManagers != null) {
                trustManager = findX509TrustManager(trustManagers);
            } else {
                trustManager = platformTrustManager();
            }
        }
        // init's third argument is null, so the context uses its default SecureRandom.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
        config.sslSocketFactory = sslContext.getSocketFactory();
        config.trustManager = trustManager;
        return config;
    }

    /**
     * Loads a BKS keystore and uses the same password both to open the store and to unlock its
     * private keys. If either argument is null, the method returns null without touching the
     * stream.
     */
    public static KeyManager[] createKeyManagers(InputStream serverCertificate, String protocolPassword) throws Exception {
        if (serverCertificate != null && protocolPassword != null) {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(serverCertificate, protocolPassword.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, protocolPassword.toCharArray());
            return keyManagerFactory.getKeyManagers();
        }
        return null;
    }

    /**
     * Builds an in-memory keystore holding every given X.509 certificate as a trusted entry, then
     * derives trust managers from it. A null or empty array returns null, which createSslConfig
     * reads as having no custom roots.
     */
    public static TrustManager[] createTrustManagers(InputStream... rootCers) throws Exception {
        if (rootCers != null && rootCers.length > 0) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // load(null) creates an empty keystore of the default type, ready to receive entries
            // without any backing file.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            try {
                for (InputStream rootCer : rootCers) {
                    // Aliases are the certificate's position in the array: three streams become
                    // entries "0", "1" and "2", so duplicate certificates still get separate
                    // entries.
                    String alias = Integer.toString(index++);
                    keyStore.setCertificateEntry(alias, certificateFactory.generateCertificate(rootCer));
                    // Each stream is closed as soon as its certificate has been read, so on
                    // success the caller gets back all streams closed.
                    if (rootCer != null) {
                        try {
                            rootCer.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } catch (Exception e) {
                // On any failure every stream is closed, including ones already closed in the
                // loop, and the original exception is rethrown unchanged.
                for (InputStream rest : rootCers) {
                    if (rest != null) {
                        try {
                            rest.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                throw e;
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        }
        return null;
    }

    /**
     * Returns the first X509TrustManager in array order, or null when there is none.
     */
    public static X509TrustManager findX509TrustManager(TrustManager[] tms) {
        for (TrustManager tm : tms) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    /**
     * Initialising the factory with a null KeyStore makes it use the system default trust store.
     * The KeyStoreException covers a provider that returns no X509 manager.
     */
    private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509TrustManager tm = findX509TrustManager(factory.getTrustManagers());
        if (tm == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        return tm;
    }

    /**
     * Delegates every check to a freshly built platform trust manager. It therefore accepts
     * exactly the chains the system trust store accepts and rejects the rest.
     */
    public static X509TrustManager trustAllManager = new X509TrustManager() {
        // Builds a new platform manager on each call and wraps setup errors as
        // CertificateException, so the X509TrustManager method signatures can still throw them.
        private X509TrustManager delegate() throws CertificateException {
            try {
                return platformTrustManager();
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            delegate().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            delegate().checkServerTrusted(chain, authType);
        }

        // If the platform manager cannot be built, this returns an empty issuer list instead of
        // throwing, because this method cannot declare a checked exception.
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return delegate().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    };

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The default location is the app's cache directory plus "OkHttpCache", for example
     * "/data/.../cache/OkHttpCache". It is computed once and then reused.
     */
    public static File getCacheFile() {
        if (cacheDir == null) {
            File cacheDirectory = Util.getApp().getCacheDir();
            String cacheName = cacheDirectory.getAbsolutePath() + File.separator + "OkHttpCache";
            cacheDir = new File(cacheName);
        }
        return cacheDir;
    }

    /**
     * 创建带有事件监听的OkHttpClient单例
     *
     * @return
     */
    public static synchronized OkHttpClient createClient(final CacheInfo info) {
        if (client == null) {
            final HttpDnsResolver dnsResolver = new HttpDnsResolver();
            // Starting from createBaseClient carries over its timeouts. The disk cache is capped
            // at 10 * 1024 * 1024 = 10,485,760 bytes. The pool keeps up to 15 idle connections for
            // 5 minutes each. RetryInterceptor runs as an application interceptor, once per call.
            // CacheHeaderInterceptor runs as a network interceptor, once for each request that
            // actually goes to the network.
            OkHttpClient.Builder builder = createBaseClient().newBuilder()
                    .dns(dnsResolver)
                    .cache(new Cache(getCacheFile(), 10 * 1024 * 1024)) //设置cache
                    .connectionPool(new ConnectionPool(15, 5, TimeUnit.MINUTES)) //最多15个空闲连接 5分钟回收
                    .addInterceptor(new RetryInterceptor()) //应用拦截器
                    .addNetworkInterceptor(new CacheHeaderInterceptor()) //网络拦截器
                    .eventListener(new EventListener() {
                        // connectStart clears valid, so when this call opened its own connection,
                        // this method leaves state and the responseTime stamp from connectEnd
                        // alone. It stamps them only when valid is still set, which means no
                        // connect events ran for this call. Each handler swallows all Throwables,
                        // so a missing or non-CacheInfo tag never breaks the request.
                        @Override
                        public void connectionAcquired(Call call, Connection connection) {
                            super.connectionAcquired(call, connection);
                            try {
                                CacheInfo cacheInfo = (CacheInfo) call.request().tag();
                                if (cacheInfo.valid) {
                                    cacheInfo.responseTime = System.nanoTime();
                                    cacheInfo.state = connection.route().socketAddress().getAddress().getHostAddress();
                                    logHttp(cacheInfo.requestId, false, "ConnectionAcquired-IP: " + connection.route().socketAddress().getAddress().getHostAddress());
                                }
                            } catch (Throwable e) {
                            }
                        }

                        // state records the address being dialled. connectionAcquired or dnsEnd
                        // data can later fill the same field, and reportNetStatus prefers it as
                        // the IP column.
                        @Override
                        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
                            super.connectStart(call, inetSocketAddress, proxy);
                            try {
                                CacheInfo cacheInfo = (CacheInfo) call.request().tag();
                                cacheInfo.valid = false;
                                cacheInfo.connectTime = System.nanoTime(); //建立连接耗时计时开始
                                cacheInfo.state = inetSocketAddress.getAddress().getHostAddress();
                                logHttp(cacheInfo.requestId, false, "ConnectStart-IP: " + inetSocketAddress.getAddress().getHostAddress());
                            } catch (Throwable e) {
                            }
                        }

                        // responseTime also starts here. For a new connection it therefore
                        // measures from connect end to response headers, and responseHeadersEnd
                        // converts it to milliseconds.
                        @Override
                        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
                            super.connectEnd(call, inetSocketAddress, proxy, protocol);
                            try {
                                CacheInfo cacheInfo = (CacheInfo) call.request().tag();
                                // connectTime first holds the nanoTime start stamp and is then
                                // replaced by the elapsed milliseconds. For example, 35,000,000 ns
                                // becomes 35 ms.
                                cacheInfo.connectTime = System.nanoTime() - cacheInfo.connectTime;
                                cacheInfo.connectTime = TimeUnit.NANOSECONDS.toMillis(cacheInfo.connectTime);
                                cacheInfo.responseTime = System.nanoTime();
                                logHttp(cacheInfo.requestId, false, "ConnectTime: " + cacheInfo.connectTime + "ms");
                            } catch (Throwable e) {
                            }
                        }

                        /**
                         * tls握手 开始
                         */
                        @Override
                        public void secureConnectStart(Call call) {
                            super.secureConnectStart(call);
                            try {
                                CacheInfo cacheInfo = (CacheInfo) call.request().tag();
                                // Start stamp only; secureConnectEnd turns it into elapsed
                                // milliseconds. For plain HTTP neither event fires and the field
                                // keeps its prior value.
                                cacheInfo.tlsTime = System.nanoTime();
                            } catch (Throwable e) {
                            }
                        }

                        /**
                         * tls握手 完成
                         */
                        @Override
                        public void secureConnectEnd(Call call, Handshake handshake) {
                            super.secureConnectEnd(call, handshake);
                            try {
                                CacheInfo cacheInfo = (CacheInfo) call.request().tag();
                                // tlsTime holds the TLS handshake duration: a start stamp
                                // from secureConnectStart, then elapsed milliseconds.
                                cacheInfo.tlsTime = System.nanoTime() - cacheInfo.tlsTime;
                                cacheInfo.tlsTime = TimeUnit.NANOSECONDS.toMillis(cacheInfo.tlsTime);
                                logHttp(cacheInfo.requestId, false, "TlsTime: " + cacheInfo.tlsTime + "ms");
                            } catch (Throwable e) {
                            }
                        }

                        /**
                         * dns 解析 开始
                         */
                        @Override
                        public void dnsStart(Call call, String domainName) {
                            super.dnsStart(call, domainName);
                            try {
                                CacheInfo tag = (CacheInfo) call.request().tag();
                                // Start stamp for dnsEnd, which turns it into milliseconds. A
                                // pooled connection skips DNS and leaves the field untouched.
                                tag.dnsTime = System.nanoTime();
                            } catch (Throwable e) {
                            }
                        }

                        /**
                         * dns 解析 完成
                         */
                        @Override
                        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
                            super.dnsEnd(call, domainName, inetAddressList);
                            try {
                                CacheInfo cacheInfo = (CacheInfo) call.request().tag();
                                // resolvedIp is overwritten only when both the resolved list and
                                // the sorted result are non-empty; otherwise any earlier value
                                // stays. The sort receives the resolver's lookupRetries and the
                                // tag's lastModified, which the log line prints as HOST.
                                if (inetAddressList != null && inetAddressList.size() > 0) {
                                    InetAddress[] addresses = NetUtils.sortAddressList(inetAddressList, HttpDnsResolver.lookupRetries, cacheInfo.lastModified);
                                    if (addresses != null && addresses.length > 0) {
                                        cacheInfo.resolvedIp = addresses[0].getHostAddress();
                                    }
                                }
                                // dnsTime holds the DNS start stamp until here, then the DNS
                                // duration in milliseconds.
                                cacheInfo.dnsTime = System.nanoTime() - cacheInfo.dnsTime;
                                cacheInfo.dnsTime = TimeUnit.NANOSECONDS.toMillis(cacheInfo.dnsTime);
                                logHttp(cacheInfo.requestId, false, "--> DNS END DnsTime: " + cacheInfo.dnsTime + "ms, HOST: " + cacheInfo.lastModified + ", IP: " + cacheInfo.resolvedIp);
                            } catch (Throwable e) {
                            }
                        }

                        /**
                         * 请求header 结束
                         */
                        @Override
                        public void requestHeadersEnd(Call call, Request request) {
                            super.requestHeadersEnd(call, request);
                            try {
                                CacheInfo tag = (CacheInfo) call.request().tag();
                                // transferTime is a timer. It starts
                                // after the request headers are written and becomes milliseconds
                                // in responseBodyEnd.
                                tag.transferTime = System.nanoTime();
                                // The tag's source listener sees the request after its headers are
                                // written, and before logging, so an exception in
                                // logRequestHeaders cannot stop the listener from being notified.
                                InterceptListener down = tag.source;
                                if (down != null) {
                                    down.onRequest(request);
                                }
                                logRequestHeaders(request);
                            } catch (Throwable e) {
                            }
                        }

                        /**
                         * response header 结束
                         */
                        @Override
                        public void responseHeadersEnd(Call call, Response response) {
                            super.responseHeadersEnd(call, response);
                            try {
                                CacheInfo tag = (CacheInfo) call.request().tag();
                                // Combines OkHttp's protocol name with the URL scheme, for example
                                // "h2 + https" for HTTP/2 over TLS or plain "http/1.1" for a
                                // cleartext URL.
                                tag.protocol = response.protocol().toString();
                                if (!TextUtils.isEmpty(response.request().url().toString()) && response.request().url().toString().startsWith("https")) {
                                    tag.protocol += " + https";
                                }
                                logHttp(tag.requestId, false, "Protocol: " + tag.protocol);
                                // Converts the stamp set at connectEnd or connectionAcquired into
                                // milliseconds. For example, a stamp taken 120,000,000 ns earlier
                                // becomes 120.
                                tag.responseTime = System.nanoTime() - tag.responseTime;
                                tag.responseTime = TimeUnit.NANOSECONDS.toMillis(tag.responseTime);
                                logHttp(tag.requestId, false, "RequestTime: " + tag.responseTime + "ms");
                                logResponse(response);
                                // The listener is notified after the status and header lines are
                                // logged, and only with the response headers; the body has not
                                // been read yet.
                                InterceptListener down = tag.source;
                                if (down != null) {
                                    down.onResponse(response);
                                }
                            } catch (Throwable e) {
                            }
                        }

                        /**
                         * response body 开始
                         */
                        @Override
                        public void responseBodyStart(Call call) {
                            super.responseBodyStart(call);
                        }

                        /**
                         * response body 结束
                         */
                        @Override
                        public void responseBodyEnd(Call call, long byteCount) {
                            super.responseBodyEnd(call, byteCount);
                            try {
                                CacheInfo tag = (CacheInfo) call.request().tag();
                                // Closes the transfer window opened in requestHeadersEnd. The
                                // result covers sending the body, waiting for the server and
                                // reading the whole response body.
                                tag.transferTime = System.nanoTime() - tag.transferTime;
                                tag.transferTime = TimeUnit.NANOSECONDS.toMillis(tag.transferTime);
                            } catch (Throwable e) {
                            }
                        }

                        @Override
                        public void callStart(Call call) {
                            super.callStart(call);
                            try {
                                CacheInfo cacheInfo = (CacheInfo) call.request().tag();
                                // callTime is converted in callEnd only. If a call ends through
                                // callFailed, which is not overridden here, the field keeps the
                                // raw nanoTime stamp.
                                cacheInfo.callTime = System.nanoTime(); //整个调用的总耗时
                                logHttp(cacheInfo.requestId, false, "--> START HTTP " + call.request().url().toString());
                            } catch (Throwable e) {
                            }
                        }

                        @Override
                        public void callEnd(Call call) {
                            super.callEnd(call);
                            try {
                                CacheInfo cacheInfo = (CacheInfo) call.request().tag();
                                // callTime becomes the whole call's duration in milliseconds,
                                // from callStart to callEnd.
                                cacheInfo.callTime = System.nanoTime() - cacheInfo.callTime; //整个调用的总耗时
                                cacheInfo.callTime = TimeUnit.NANOSECONDS.toMillis(cacheInfo.callTime);
                            } catch (Throwable e) {
                            }
                        }
                    });
            // With defaultSsl set, the builder keeps OkHttp's own TLS setup. Otherwise it gets an
            // explicit config and verifier.
            if (defaultSsl) {
                client = builder.build();
            } else {
                try {
                    // All arguments are null, so no key managers are built, no roots are parsed,
                    // and the platform trust manager is used.
                    SslConfig sslFactory = createSslConfig(null, null, null, null);
                    client = builder.hostnameVerifier(allowAllHostnames)
                            .sslSocketFactory(sslFactory.sslSocketFactory, sslFactory.trustManager).build();
                } catch (Exception e) {
                    // If building the SSL config throws, the client is still created with default
                    // TLS settings, so createClient never returns null because of SSL setup.
                    client = builder.build();
                    e.printStackTrace();
                }
            }
        }
        return client;
    }

    /**
     * Delegates to OkHttp's standard hostname verifier, so a certificate is accepted only when it
     * matches the host.
     */
    public static HostnameVerifier allowAllHostnames = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return OkHostnameVerifier.INSTANCE.verify(s, sslSession);
        }
    };

    public static boolean isHostTrusted(String host) {
        return false;
    }

    /**
     * Timeouts are 5 s to connect and 10 s for each read and write. createClient inherits them
     * because it builds on this client's newBuilder.
     */
    public static OkHttpClient createBaseClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(5L, TimeUnit.SECONDS) //连接超时
                .readTimeout(10L, TimeUnit.SECONDS) //读超时
                .writeTimeout(10L, TimeUnit.SECONDS); //写超时
        return builder.build();
    }

    /**
     * Only the first non-null listener sticks. Once a logger is set, later calls are ignored,
     * while a call with null leaves the slot open.
     */
    public static void setLogger(ResultListener inLister) {
        if (logger == null) {
            logger = inLister;
        }
    }

    /**
     * The id, here the tag's requestId, prefixes each line so that lines from concurrent calls
     * can be grouped, for example "42>ConnectTime: 35ms".
     */
    public static void logHttp(long id, boolean failed, String message) {
        // failed routes the same formatted text to onFailure instead of onSuccess; both use the
        // "http" channel.
        if (logger != null) {
            message = id + ">" + message;
            if (!failed) {
                logger.onSuccess("http", message);
            } else {
                logger.onFailure("http", message);
            }
        }
    }

    /**
     * The line starts with one IP column, state if set or else resolvedIp. When both are empty it
     * has no IP column at all, so the remaining fields start one column earlier. The line is
     * wrapped in JSON with scheme and host and sent on the "http_net_status" channel.
     */
    public static void reportNetStatus(CacheInfo info) {
        if (logger == null) {
            return;
        }
        try {
            StringBuffer sb = new StringBuffer();
            if (!TextUtils.isEmpty(info.state)) {
                sb.append(info.state + "\t");
            } else if (!TextUtils.isEmpty(info.resolvedIp)) {
                sb.append(info.resolvedIp + "\t");
            }
            // Tab-separated field order is fixed: IP, DNS, connect, TLS, transfer, then duration,
            // error code, status code and error detail. Consumers split on it positionally.
            sb.append(sanitizeDuration(info.dnsTime) + "\t") //DNS解析阶段
                    .append(sanitizeDuration(info.connectTime) + "\t") //建立连接阶段
                    .append(sanitizeDuration(info.tlsTime) + "\t") //tls握手阶段
                    .append(sanitizeDuration(info.transferTime) + "\t") //数据传输阶段
                    .append(info.duration + "\t")
                    .append(info.errorCode + "\t")
                    .append(info.statusCode + "\t")
                    .append(info.errorDetail);
            String msg = sb.toString();
            JSONObject data = new JSONObject();
            data.put("data", msg);
            data.put("scheme", info.scheme);
            data.put("host", info.lastModified);
            logger.onSuccess("http_net_status", data.toString());
        } catch (Throwable error) {
        }
    }

    /**
     * values is positional and its meaning depends on type; for example, type 4 expects code, api,
     * ip and host in that order. Unknown types send only the type field. Every report goes out
     * through onFailure on the "http_monitor" channel.
     */
    public static void reportMonitor(int type, Object... values) {
        if (logger == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // If values is shorter than the case needs, the index exception is caught below. The
            // JSON is still sent, holding only the keys written before the failure and no "type"
            // key.
            switch (type) {
                case 999:// 附带异常详情
                    data.put("ip", values[0]);
                    data.put("more", values[1]);
                    data.put("host", values[2]);
                    data.put("api", values[3]);
                    try {
                        // Only a Throwable in the fifth slot adds error details. Any other value,
                        // or null, is ignored.
                        if (values[4] instanceof Throwable) {
                            putErrorDetail((Throwable) values[4], data);
                        }
                    } catch (Throwable error) {
                        error.printStackTrace();
                    }
                    break;
                case 1:
                    data.put("host", values[0]);
                    data.put("ip", values[1]);
                    data.put("fixed", values[2]);
                    break;
                case 2:
                    // Type 2 returns before anything is sent, so it produces no report.
                    return;
                case 3:
                    data.put("ip", values[0]);
                    data.put("api", values[1]);
                    data.put("host", values[2]);
                    break;
                case 4:
                    data.put("code", values[0]);
                    data.put("api", values[1]);
                    data.put("ip", values[2]);
                    data.put("host", values[3]);
                    break;
                case 5:
                    data.put("host", values[0]);
                    break;
                case 6:
                    data.put("host", values[0]);
                    break;
                default:
                    break;
            }
            data.put("type", type);
        } catch (Throwable error) {
            error.printStackTrace();
        }
        logger.onFailure("http_monitor", data.toString());
    }

    /**
     * Collects the stack trace of error and of each cause into one string, stores it as
     * error_detail, and stores the exception's class as error_name. Each trace is also printed to
     * standard error. A null error leaves data unchanged.
     */
    public static void putErrorDetail(Throwable error, JSONObject data) {
        if (error == null) {
            return;
        }
        PrintWriter pw = null;
        try {
            StringWriter writer = new StringWriter();
            pw = new PrintWriter(writer);
            error.printStackTrace(pw);
            error.printStackTrace();
            Throwable cause = error.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause.printStackTrace();
                cause = cause.getCause();
            }
            pw.close();
            String report = writer.toString();
            String event = "";
            // Certificate validity failures are detected by class name anywhere in the collected
            // trace text. The markers are concatenated without separators when both appear.
            if (report.contains("CertificateNotYetValidException")) {
                event += "CertificateNotYetValidException";
            }
            if (report.contains("CertificateExpiredException")) {
                event += "CertificateExpiredException";
            }
            // Truncation happens before the markers are appended, so they survive even in long
            // traces. For example, a 3,500-character trace showing an expired certificate becomes
            // its first 2,000 characters followed by "CertificateExpiredException".
            if (report.length() >= 2000) {
                report = report.substring(0, 2000);
            }
            if (!TextUtils.isEmpty(event)) {
                report += event;
            }
            data.put("error_detail", report);
            data.put("error_name", error.getClass());
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Covers the path where an exception is thrown before pw.close above, so the writer is
            // released in every case.
            FileUtil.close(pw);
        }
    }

    public static Response logResponse(Response response) {
        return logResponseDetails(response);
    }

    /**
     * Values outside 0 to 60,000 ms are reported as 0: 75,000 becomes 0, -5 becomes 0, and 120
     * stays 120.
     */
    public static long sanitizeDuration(long duration) {
        return duration > 60 * 1000 || duration < 0 ? 0 : duration;
    }

    /**
     * Writes nothing unless logLevel is HEADERS, then writes the request line and each header as a
     * separate logger call. If the tag is not a CacheInfo, the catch writes one error line with id
     * 0.
     */
    public static void logRequest(Request request) {
        long requestId = 0;
        try {
            CacheInfo info = (CacheInfo) request.tag();
            requestId = info.requestId;
            boolean logHeaders = (logLevel == LogLevel.HEADERS);
            if (logHeaders) {
                // RequestLine.get formats the line OkHttp would send; passing Proxy.Type.HTTP puts
                // the full URL in it for non-HTTPS requests.
                logHttp(requestId, false, RequestLine.get(request, Proxy.Type.HTTP));
                Headers headers = request.headers();
                for (int i = 0, count = headers.size(); i < count; i++) {
                    String name = headers.name(i);
                    logHttp(requestId, false, name + ": " + headers.value(i));
                }
            }
        } catch (Exception e) {
            logHttp(requestId, false, "--> END " + request.method() + " logRequest error: " + e);
        }
    }

    public static void logRequestHeaders(Request request) {
        logRequest(request);
    }

    /**
     * Returns the same response it was given, so a caller can wrap a response with it inline.
     */
    public static Response logResponseDetails(Response response) {
        long requestId = 0;
        try {
            CacheInfo info = (CacheInfo) response.request().tag();
            requestId = info.requestId;
            boolean logHeaders = (logLevel == LogLevel.HEADERS);
            // The status line is written at every log level. Only the header lines and the END
            // marker below depend on HEADERS.
            logHttp(requestId, false, "<-- " + response.code() + ' ' + response.message());
            if (logHeaders) {
                Headers headers = response.headers();
                for (int i = 0, count = headers.size(); i < count; i++) {
                    String name = headers.name(i);
                    logHttp(requestId, false, name + ": " + headers.value(i));
                }
                logHttp(requestId, false, "<-- END HTTP");
            }
        } catch (Exception e) {
            // The id is still 0 when the tag could not be read, so such errors show up as lines
            // like "0><-- END HTTP logResponse error: ...".
            logHttp(requestId, false, "<-- END HTTP logResponse error: " + e);
        }
        return response;
    }
}
