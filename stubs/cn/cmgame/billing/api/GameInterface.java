/*
 * Stand-in for the carrier billing service's GameInterface: billing is not rebuilt here. Every
 * purchase answers unpaid (result 2) unless a test's own call to setPaidForTests says otherwise;
 * exit asks with a plain confirm dialog.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Most methods only log; doBilling answers at once on the caller's thread, echoing the alias and
 * passing the result code also as a string, and exit shows its dialog on the UI thread, reporting
 * the pressed button through the callback.
 */
public class GameInterface {

    private static final String TAG = "GameInterface";
    private static boolean paid = false;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object resultObj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    /** For tests only: makes the next purchases succeed (result 1). */
    public static void setPaidForTests(boolean paidForTests) {
        paid = paidForTests;
    }

    public static void initializeApp(Activity activity) {
        Log.i(TAG, "initializeApp");
    }

    public static void doBilling(Activity activity, boolean useSms, boolean repeated, String alias,
            String cpParam, IPayCallback callback) {
        Log.i(TAG, "doBilling alias " + alias);
        int result = paid ? 1 : 2;
        callback.onResult(result, alias, String.valueOf(result));
    }

    public static boolean isMusicEnabled() {
        Log.i(TAG, "isMusicEnabled");
        return true;
    }

    public static void viewMoreGames(Context context) {
        Log.i(TAG, "viewMoreGames");
    }

    public static void exit(final Activity activity, final GameExitCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage("Exit the game?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onConfirmExit();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onCancelExit();
                            }
                        })
                        .show();
            }
        });
    }
}
