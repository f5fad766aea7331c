/*
 * Fetches a page as a UTF-8 string and pulls out the asset URLs that DownloadTask saves locally.
 * fetchHtml returns null on any connection or read failure, and extractResourceUrls turns null
 * into null.
 */
package com.cysarel.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlFetcher {
    private final static Pattern URL_PATTERN = Pattern.compile("(https?://[\\-0-9a-zA-Z/._]+\\.(css|png|jpg|mp4|mp3|js))");

    public static String fetchHtml(String url) {
        String html = null;

        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            is = conn.getInputStream();
        } catch (IOException e) {
            Logger.logDebug("HtmlFetcher", e.getMessage());
        }
        // When the connection failed, the stream is null and readStream throws; this catch absorbs
        // that and leaves html null.
        try {
            byte[] data = readStream(is);
            html = new String(data, "utf-8");
        } catch (Exception e) {
            Logger.logDebug("HtmlFetcher", e.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }

        return html;
    }

    private static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = -1;
        byte[] buffer = new byte[1024];
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        is.close();
        return baos.toByteArray();
    }


    static Set<String> extractResourceUrls(String htmlContent) {
        if (htmlContent == null) return null;
        // Uses a set, so a URL repeated in the page is downloaded once.
        Set<String> urlList = new HashSet<String>();
        Matcher matcher = URL_PATTERN.matcher(htmlContent);
        while (matcher.find()) {
            urlList.add(matcher.group(0));
        }

        return urlList;
    }


}
