/*
 * Downloads an ad's primary and secondary HTML pages, with their linked assets, into the request's
 * cache folder, then reports the outcome. The worker fetches the primary page first and the
 * secondary only if the primary succeeded. Each page's css, image, media and script links are
 * saved as local files, and the page is rewritten to point at them. The worker returns {ad id,
 * status, tracking URL}, and onPostExecute fires that tracking URL and maps the status to an
 * AdStatus for AdManager. Files are named by the md5 of their URL, so files already present act as
 * a cache across runs.
 */
package com.cysarel.net;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cysarel.AdManager;
import com.cysarel.model.AdAssets;
import com.cysarel.model.AdRequest;
import com.cysarel.common.AdStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

public final class DownloadTask extends AsyncTask<AdRequest, Void, String[]> {
    private static String rewriteResourcePaths(String html, Map<String, String> replacements) {
        for (String src : replacements.keySet()) {
            html = html.replace(src, "file://" + replacements.get(src));
        }
        return html;
    }

    /**
     * Returns {html path or error code, "ok" / "cache" / "error"}. Error codes in slot 0: "tte"
     * for timeout, TLS, DNS, protocol or connection errors, "tsf" for other I/O errors, "tne" for
     * anything else, such as an error status. Cancellation, or a page that could not be fetched,
     * leaves {"tne", "error"}.
     */
    private String[] downloadResources(String rootPath, String url) {
        String[] result = new String[]{"tne", "error"};
        try {
            String html = HtmlFetcher.fetchHtml(url);
            Set<String> resourceUrls = HtmlFetcher.extractResourceUrls(html);
            Map<String, String> replacements = new HashMap<String, String>();
            // Set when any asset had to be downloaded; it decides between "ok" and "cache" in slot
            // 1.
            boolean newAdded = false;

            // A null set means fetchHtml failed, leaving the default {"tne","error"}; an empty set
            // still stores the page unchanged.
            if (resourceUrls != null) {
                for (String item : resourceUrls) {
                    if (isCancelled()) {
                        return result;
                    }
                    // Named by the md5 of the whole URL, like the page below, so assets with the
                    // same file name in different folders get files of their own.
                    String fileName = StringUtils.md5(item) + item.substring(item.lastIndexOf("."));
                    File file = new File(rootPath + File.separator + fileName);
                    // Data goes to a .tmp file, which is renamed only after its size matches
                    // Content-Length (when the server sends one), so a partial download never
                    // appears under the final name. A mismatch ends with "tne".
                    File tmpFile = new File(file.getAbsolutePath() + ".tmp");
                    if (!file.exists()) {
                        newAdded = true;
                        HttpURLConnection conn = (HttpURLConnection) new URL(item).openConnection();
                        // Identity encoding keeps the body uncompressed, so its byte count can be
                        // compared with Content-Length below.
                        conn.setRequestProperty("Accept-Encoding", "identity");
                        conn.setUseCaches(false);
                        // The short connect timeout (1 s) and read timeout (5 s) surface as
                        // SocketTimeoutException, which maps to "tte".
                        conn.setConnectTimeout(1000);
                        conn.setReadTimeout(5000);
                        // An error status is a network failure, not a storage one.
                        if (conn.getResponseCode() >= 400)
                            throw new Exception("http status " + conn.getResponseCode());
                        byte[] buffer = new byte[2048];
                        int len = 0;
                        try (InputStream in = conn.getInputStream();
                             FileOutputStream outStream = new FileOutputStream(tmpFile)) {
                            while ((len = in.read(buffer)) != -1) {
                                outStream.write(buffer, 0, len);
                            }
                            outStream.flush();
                        } finally {
                            conn.disconnect();
                        }
                        if (conn.getContentLength() >= 0 && tmpFile.length() != conn.getContentLength()) {
                            throw new Exception("connect-length != file length");
                        }
                        if (!tmpFile.renameTo(file))
                            throw new Exception("download file rename filed.");
                    } else {
                        Logger.logDebug("DownloadTask", "hit the src: " + fileName);
                    }
                    // Both fresh and cached assets are recorded, so every matched URL is rewritten
                    // in the page.
                    replacements.put(item, file.getPath());
                }
                // Checked again after the loop, so a cancel during the last download does not
                // write the page.
                if (isCancelled()) {
                    return result;
                }
                String payload = rewriteResourcePaths(html, replacements);
                String htmlPath = rootPath + File.separator + StringUtils.md5(url) + ".html";
                // An existing page file is kept as it is, even when some assets were newly
                // downloaded in this run.
                if (!new File(htmlPath).exists()) {
                    try (FileWriter writer = new FileWriter(htmlPath)) {
                        writer.write(payload);
                    }
                } else {
                    Logger.logDebug("DownloadTask", "hit the html doc.");
                }
                result[0] = htmlPath;
                result[1] = newAdded ? "ok" : "cache";
            }
        } catch (SocketTimeoutException e) {
            result[0] = "tte";
        } catch (SSLException e) {
            result[0] = "tte";
        } catch (UnknownHostException e) {
            result[0] = "tte";
        } catch (ProtocolException e) {
            result[0] = "tte";
        } catch (SocketException e) {
            result[0] = "tte";
        } catch (IOException e) {
            Logger.logDebug("DownloadTask", e.getMessage());
            result[0] = "tsf";
        } catch (Exception e) {
            Logger.logDebug("DownloadTask", e.getMessage());
            result[0] = "tne";
        }
        return result;
    }

    /**
     * Equal statuses pass through; otherwise any "error" wins, else "ok". So "cache" with "ok"
     * gives "ok", and only two cache hits give "cache".
     */
    private String mergeStatus(String status1, String status2) {
        if (TextUtils.equals(status1, status2)) {
            return status1;
        } else {
            return TextUtils.equals(status1, "error") ||
                    TextUtils.equals(status2, "error") ?
                    "error" : "ok";
        }
    }

    /**
     * 在主线程调用
     */
    @Override
    protected void onPostExecute(String[] result) {

        // Slot 0 is the ad id from downloadInBackground, slot 1 the status and slot 2 the tracking
        // URL to fire.
        String placementId = result[0], status = result[1];

        // Fires the error tracking URL, or the merged-status one if both pages succeeded, with a
        // client timestamp.
        TaskExecutor.getInstance().requestWithTimestamp(result[2], true);

        Logger.logDebug("DownloadTask", "onPostExecute: " + Arrays.toString(result));

        // "to" survives only when both pages were stored, so it is the success case.
        if (TextUtils.equals(status, "to")) {
            AdManager.getInstance().reportStatus(placementId, AdStatus.PRELOAD_FINISHED);
        } else {
            // On any failure, the preload interval is reset from preferences, whose default is 30.
            AdManager.getInstance().setPreloadInterval(PrefsStore.getInstance(null).getPreloadInterval());
            if (TextUtils.equals(status, "tsf")) {
                AdManager.getInstance().reportStatus(placementId, AdStatus.REQUIRE_STORAGE_PERMISSION);
            } else if (TextUtils.equals(status, "tte") || TextUtils.equals(status, "tne")) {
                AdManager.getInstance().reportStatus(placementId, AdStatus.NETWORK_ERROR);
            } else {
                AdManager.getInstance().reportStatus(placementId, AdStatus.UNKNOWN);
            }
        }
    }

    /**
     * 在工作线程调用
     */
    protected String[] downloadInBackground(AdRequest... adRequests) {

        // Only the first request is handled; further varargs are ignored.
        AdRequest adRequest = adRequests[0];
        String[] result = new String[3];
        result[0] = adRequest.getAdId();
        // Holds the success marker by default; it is overwritten with an error code from whichever
        // page fails first.
        result[1] = "to";
        // Starts as the error tracking URL, so every failure path reports through it; only full
        // success replaces it.
        result[2] = adRequest.getAssets().getTrackingUrl("error");

        File dir = new File(adRequest.getCachePath());
        // mkdir creates just the last folder, so the cache path's parent must already exist;
        // otherwise the result is "tsf".
        if ((dir.exists() || dir.mkdir())) {
            AdAssets assets = adRequest.getAssets();
            // The plain tracking URL is sent before any download starts, whatever the outcome.
            TaskExecutor.getInstance().requestWithTimestamp(adRequest.getAssets().getTrackingUrl(), true);
            String[] primary = downloadResources(dir.getPath(), assets.getPrimaryUrl());
            String primaryPath = primary[0];
            if (TextUtils.equals(primaryPath, "tsf")) {
                result[1] = "tsf";
            } else if (TextUtils.equals(primaryPath, "tte")) {
                result[1] = "tte";
            } else if (TextUtils.equals(primaryPath, "tne")) {
                result[1] = "tne";
            } else {
                assets.setPrimaryPath(primaryPath);

                // The secondary page is fetched only after the primary succeeded, into the same
                // folder, so assets shared by both pages are downloaded once.
                String[] secondary = downloadResources(dir.getPath(), assets.getSecondaryUrl());

                String secondaryPath = secondary[0];
                if (TextUtils.equals(secondaryPath, "tsf")) {
                    result[1] = "tsf";
                } else if (TextUtils.equals(secondaryPath, "tte")) {
                    result[1] = "tte";
                } else if (TextUtils.equals(secondaryPath, "tne")) {
                    result[1] = "tne";
                } else {
                    assets.setSecondaryPath(secondaryPath);

                    // Merges the two "ok"/"cache" flags to pick which tracking URL onPostExecute
                    // fires.
                    result[2] = adRequest.getAssets().getTrackingUrl(mergeStatus(primary[1], secondary[1]));
                }
            }
        } else {
            result[1] = "tsf";
        }

        return result;

    }


    @Override
    protected String[] doInBackground(AdRequest... adRequests) {
        return downloadInBackground(adRequests);
    }

    /**
     * 在主线程调用
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
