// Stand-in for xUtils 2's HttpUtils (not served by any registry): requests and downloads through Apache HttpClient on a background thread, with every callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each request on a shared pool of daemon threads, through this instance's DefaultHttpClient
 * with 15-second timeouts. It posts onStart, onLoading and exactly one of onSuccess, onFailure or
 * onCancelled to the main looper. A static counter goes up when a request starts and down after
 * its final callback has run. A non-2xx status becomes an HttpException that carries the code, and
 * a download writes the whole body to the target file. Once cancel has been called, the
 * main-thread check turns any outcome into onCancelled.
 */
@SuppressWarnings("deprecation")
public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Here an unbounded cached pool runs every request at once, whereas xUtils queues its requests
     * on a small fixed-size pool.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-http-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /** Requests and downloads started whose last callback has not run yet. */
    private static final AtomicInteger PENDING = new AtomicInteger();

    private final DefaultHttpClient httpClient;
    private final Handler mainHandler;

    public HttpUtils() {
        httpClient = newClient();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /** The number of requests/downloads started whose callbacks have not yet been delivered. */
    public static int pendingCount() {
        return PENDING.get();
    }

    /** Cookies of later requests come from this store, and received cookies go into it. */
    public HttpUtils configCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
        return this;
    }

    /** The DefaultHttpClient that runs this instance's requests. */
    public HttpClient getHttpClient() {
        return httpClient;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpRequest request = buildRequest(method, url, params);
        return start(request, callBack, null);
    }

    /**
     * Downloads url into target (its parent directories are created). The file is always fetched
     * whole and written under the given name: autoResume and autoRename are accepted but not used.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpRequest request = buildRequest(HttpRequest.HttpMethod.GET, url, null);
        return start(request, callback, new File(target));
    }

    private <T> HttpHandler<T> start(final HttpRequest request, final RequestCallBack<T> callBack,
                                     final File downloadTarget) {
        final HttpHandler<T> handler = new HttpHandler<>(request);
        PENDING.incrementAndGet();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null && !handler.isCancelled()) {
                    callBack.onStart();
                }
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                HttpException error = null;
                int[] status = new int[1];
                String[] reason = new String[1];
                try {
                    if (downloadTarget != null) {
                        result = executeDownload(httpClient, request, downloadTarget, status, reason,
                                new Progress() {
                                    @Override
                                    public void onProgress(final long total, final long current) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callBack != null && !handler.isCancelled()) {
                                                    callBack.onLoading(total, current, false);
                                                }
                                            }
                                        });
                                    }
                                });
                    } else {
                        result = executeForString(httpClient, request, status, reason);
                    }
                } catch (HttpException e) {
                    error = e;
                } catch (Throwable t) {
                    error = new HttpException(t);
                }
                deliver(handler, callBack, result, error, status[0], reason[0]);
            }
        });
        return handler;
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(final HttpHandler<T> handler, final RequestCallBack<T> callBack, final Object result,
                             final HttpException error, final int status, final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callBack == null) {
                        return;
                    }
                    if (handler.isCancelled()) {
                        callBack.onCancelled();
                    } else if (error != null) {
                        String msg = error.getMessage();
                        if (error.getCause() != null) {
                            msg = error.getCause().getMessage() != null
                                    ? error.getCause().getMessage() : error.getCause().toString();
                        }
                        callBack.onFailure(error, msg == null ? error.toString() : msg);
                    } else {
                        callBack.onSuccess(new ResponseInfo<>((T) result, status, reason));
                    }
                } finally {
                    PENDING.decrementAndGet();
                }
            }
        });
    }

    // ---- the transfer itself (runs on the background thread) ----

    interface Progress {
        void onProgress(long total, long current);
    }

    static DefaultHttpClient newClient() {
        DefaultHttpClient client;
        try {
            client = new DefaultHttpClient(new PoolingClientConnectionManager(SchemeRegistryFactory.createDefault()));
        } catch (Throwable t) {
            // android-all may shadow the https socket factory; plain http is all the app needs.
            SchemeRegistry registry = new SchemeRegistry();
            // If this fallback is taken, only the http scheme is registered, so https URLs fail in
            // this stub, unlike xUtils, whose client also accepts https.
            registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
            client = new DefaultHttpClient(new PoolingClientConnectionManager(registry));
        }
        client.getParams().setIntParameter("http.connection.timeout", TIMEOUT_MS);
        client.getParams().setIntParameter("http.socket.timeout", TIMEOUT_MS);
        return client;
    }

    static HttpRequest buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params) {
        HttpRequest request = new HttpRequest(method, url);
        if (params != null && method != HttpRequest.HttpMethod.GET && method != HttpRequest.HttpMethod.HEAD) {
            HttpEntity entity = params.getEntity();
            if (entity != null) {
                request.setEntity(entity);
            }
        }
        return request;
    }

    private static HttpResponse executeChecked(DefaultHttpClient client, HttpRequest request, int[] status,
                                               String[] reason) throws IOException, HttpException {
        HttpResponse response = client.execute(request);
        StatusLine line = response.getStatusLine();
        status[0] = line.getStatusCode();
        reason[0] = line.getReasonPhrase();
        if (line.getStatusCode() < 200 || line.getStatusCode() >= 300) {
            EntityUtils.consumeQuietly(response.getEntity());
            String msg = line.getReasonPhrase();
            throw new HttpException(line.getStatusCode(),
                    msg == null || msg.isEmpty() ? String.valueOf(line.getStatusCode()) : msg);
        }
        return response;
    }

    static String executeForString(DefaultHttpClient client, HttpRequest request, int[] status, String[] reason)
            throws IOException, HttpException {
        HttpResponse response = executeChecked(client, request, status, reason);
        HttpEntity entity = response.getEntity();
        return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
    }

    static File executeDownload(DefaultHttpClient client, HttpRequest request, File target, int[] status,
                                String[] reason, Progress progress) throws IOException, HttpException {
        HttpResponse response = executeChecked(client, request, status, reason);
        HttpEntity entity = response.getEntity();
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            EntityUtils.consumeQuietly(entity);
            throw new HttpException("cannot create directory " + parent);
        }
        long total = entity == null ? 0 : entity.getContentLength();
        long current = 0;
        long lastReported = 0;
        OutputStream out = new FileOutputStream(target);
        try {
            if (entity != null) {
                InputStream in = entity.getContent();
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        current += n;
                        if (progress != null && current - lastReported >= 64 * 1024) {
                            lastReported = current;
                            progress.onProgress(total, current);
                        }
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
        if (progress != null) {
            progress.onProgress(total < 0 ? current : total, current);
        }
        return target;
    }
}
