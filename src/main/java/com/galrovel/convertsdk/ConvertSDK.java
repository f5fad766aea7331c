/*
 * Both calls build the same JSON body from the package name, the telephony device id and the code,
 * and post it through WebTaskHandler with the JSON content type. They differ only in the URL and
 * in which callback method gets the trimmed reply. initSDK sends no code.
 */
package com.galrovel.convertsdk;

import android.app.Activity;

import com.elralix.android.e7appsdk.utils.JSONBuilder;
import com.elralix.android.e7appsdk.utils.MapBuilder;
import com.elralix.android.e7appsdk.utils.PhoneInfoHandler;
import com.elralix.android.e7appsdk.utils.WebParamsMapBuilder;
import com.elralix.android.e7appsdk.utils.WebTask;
import com.elralix.android.e7appsdk.utils.WebTaskHandler;

/**
 * Redeem codes: asks the redeem server whether the redeem button shows, and redeems a code.
 * The server's answer reaches the callback on the main thread.
 */
public class ConvertSDK {

    private static final String INIT_URL = "http://redeem.example/convert/init.php";
    private static final String CONVERT_URL = "http://redeem.example/convert/convert.php";

    public interface ConvertCallBack {
        /** Whether the redeem button shows, as the server says; "0" when it can't be asked. */
        void onCompleteInit(String isShow);

        /** The server's answer to a code; "-1" when it can't be asked. */
        void onComplete(String index);
    }

    public static void initSDK(Activity activity, final ConvertCallBack callBack) {
        post(activity, null, new WebTask() {
            @Override
            public void doTask(String result, String message) {
                // Trimming turns a reply like "1\n" into "1". A failed request gives "0", so the
                // redeem button counts as hidden.
                callBack.onCompleteInit(result == null ? "0" : result.trim());
            }
        }, INIT_URL);
    }

    public static void getConvert(Activity activity, String code, final ConvertCallBack callBack) {
        post(activity, code, new WebTask() {
            @Override
            public void doTask(String result, String message) {
                // A failed request gives "-1". A reply like "5|100" in playUnity arrives
                // unchanged.
                callBack.onComplete(result == null ? "-1" : result.trim());
            }
        }, CONVERT_URL);
    }

    private static void post(Activity activity, String code, WebTask task, String url) {
        // The device is "" when the permission is missing, and the body is still sent.
        String data = JSONBuilder.buildJSON(MapBuilder.buildMap(new String[]{"pkg", "device", "code"},
                new String[]{activity.getPackageName(), PhoneInfoHandler.getIMEI(activity), code})).toString();
        // true selects the JSON content type. The data is never empty, so this is always a POST.
        new WebTaskHandler(activity, task, true, false, null, -1, false, false)
                .execute(WebParamsMapBuilder.buildParams(url, data));
    }
}
