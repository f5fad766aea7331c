/*
 * Runs SDK background work on one shared pool of four threads and fires tracking URLs with
 * retries. request, requestWithTimestamp and requestAll all go through sendWithRetry, which builds
 * the final URL on the caller's thread and makes the GET attempts on the pool. execute hands other
 * tasks to the same pool, so long retry loops can delay them.
 */
package com.cysarel.net;

import android.text.TextUtils;

import com.cysarel.model.AdAssets;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static TaskExecutor instance;
    private Executor executor;

    private TaskExecutor() {
        executor = Executors.newFixedThreadPool(4);
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * Keeps only entries containing '=' and joins them with '&', e.g. {"a=1","b","c=2"} gives
     * "a=1&c=2"; null or empty input gives "".
     */
    private String buildQuery(String[] params) {
        StringBuilder query = new StringBuilder();
        if (params != null && params.length > 0) {
            for (String param : params) {
                if (param.contains("=")) {
                    query.append(param).append("&");
                }
            }
            int len = query.length();
            if (len > 0) query.deleteCharAt(len - 1);
        }
        return query.toString();
    }

    private void sendWithRetry(final String url, final String query, final String userAgent, boolean timestamp) {
        // The extra query is appended with a leading '&' and no '?' is inserted, so the parameters
        // land after whatever the URL already contains.
        final String finalQuery = TextUtils.isEmpty(query) ? "" : "&" + query;
        // The timestamp is read when the call is made, not when a later retry is sent.
        final String finalUrl = timestamp ? (url + finalQuery + "&" + AdAssets.toParam("client_timestamp", System.currentTimeMillis())) : (url + finalQuery);

        executor.execute(new Runnable() {
            public void run() {
                int interval = 1, tries = 0;
                String retryInfo = "";
                // Makes up to six attempts; after each failure the thread sleeps 1, 2, 4, 8, 16,
                // then 32 seconds, so a URL that always fails holds a pool thread for over a
                // minute.
                while (tries++ < 6) {
                    HttpURLConnection conn = null;
                    try {
                        String requestUrl = finalUrl;
                        if (tries > 1)
                            requestUrl += String.format(Locale.CHINA, "&%s=%d:%s", "retry_info", tries - 1, URLEncoder.encode(retryInfo, "UTF-8"));
                        conn = (HttpURLConnection) new URL(requestUrl).openConnection();
                        if (!TextUtils.isEmpty(userAgent))
                            conn.setRequestProperty("User-Agent", userAgent);
                        conn.setInstanceFollowRedirects(true);
                        conn.setConnectTimeout(2000);
                        conn.getContentLength();
                        int code = conn.getResponseCode();
                        conn.disconnect();
                        // A 302 is followed by a separate request to the Location header, which
                        // runs its own retry loop without a timestamp.
                        if (code == 302) {
                            String redirectURL = conn.getHeaderField("location");
                            request(redirectURL);
                        }
                        // A 2xx or 302 ends the loop; any other status counts as a failure and is
                        // retried.
                        if ((code >= 200 && code < 300) || code == 302) {
                            return;
                        } else {
                            try {
                                Thread.sleep(1000 * interval);
                                interval <<= 1;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            retryInfo = "error state " + code;
                        }
                    } catch (Exception e) {
                        if (conn != null) conn.disconnect();
                        try {
                            Thread.sleep(1000 * interval);
                            interval <<= 1;
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        retryInfo = "" + e.getMessage();
                    }
                }
            }
        });
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    public void request(String url) {
        sendWithRetry(url, "", null, false);
    }

    public void requestWithTimestamp(String url, boolean timestamp) {
        sendWithRetry(url, "", null, timestamp);
    }

    public void requestAll(List<String> urls, String... params) {
        if (urls != null && !urls.isEmpty()) {
            String param = buildQuery(params);
            for (String url : urls) {
                sendWithRetry(url, param, null, false);
            }
        }
    }
}
