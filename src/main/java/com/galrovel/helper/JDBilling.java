/*
 * Wraps GameInterface billing for U3dPlugin. Init fills a table from product IDs to billing
 * aliases and initializes the SDK, and Billing looks up the alias and starts a payment on the UI
 * thread. Results are reduced to status "2" success, "1" failure or "0" cancel or timeout, and
 * passed to U3dPlugin.Android_BillingCallBack with the product ID, alongside a toast. Exit shows
 * the SDK exit dialog and reports the choice through SendMessage. Init must run before Billing,
 * since billingcode is null until then.
 */
package com.galrovel.helper;

import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import java.util.HashMap;

public class JDBilling {

    /**
     * Maps product ID to billing alias; only Init fills it.
     */
    public static HashMap<String, String> billingcode = null;
    public static HashMap<String, String> productcode = null;

    public static void Init(){
        billingcode = new HashMap<String, String>();
        billingcode.put("com.galrovel.bumphero.item1", "001");
        billingcode.put("com.galrovel.bumphero.item2", "002");

        billingcode.put("com.galrovel.bumphero.item3", "003");

        billingcode.put("com.galrovel.bumphero.item4", "004");

        billingcode.put("com.galrovel.bumphero.item5", "005");

        GameInterface.initializeApp(U3dPlugin.getActivity());
    }

    public static void Billing(final String strProduct){
        // An ID not in the table yields a null alias, which is passed to doBilling as is.
        final String strAlias = billingcode.get(strProduct);
        Log.e("Android","-------------------strAlias:" +strAlias);

        U3dPlugin.getActivity().runOnUiThread(new Runnable() {
           @Override
           public void run() {

               GameInterface.doBilling(U3dPlugin.getActivity(), true,
                       true, strAlias, null,
                       new GameInterface.IPayCallback() {

                           @Override
                           public void onResult(int resultCode, String billingIndex, Object resultObj) {
                               Log.e("Android","-------------------payCallback:" +resultCode +":" +billingIndex);
                               String result = "";
                               switch (resultCode) {

                                   // Result code 1 is success, except when resultObj reads "10",
                                   // which is reported like a cancel with "0".
                                   case 1:
                                       // "10" signals an SMS billing timeout
                                       if ("10".equals(resultObj.toString())) {
                                           result = "短信计费超时";
                                           U3dPlugin.Android_BillingCallBack("0", strProduct);
                                           break;
                                       }
                                       result = "购买道具：[" + billingIndex + "] 成功！";
                                       U3dPlugin.Android_BillingCallBack("2", strProduct);
                                       break;
                                   case 2: {
                                       result = "购买道具：[" + billingIndex + "] 失败！";
                                       U3dPlugin.Android_BillingCallBack("1", strProduct);
                                   }
                                   break;
                                   // Any code other than 1 or 2 counts as a cancel.
                                   default: {
                                       result = "购买道具：[" + billingIndex + "] 取消！";
                                       U3dPlugin.Android_BillingCallBack("0", strProduct);
                                   }
                                   break;
                               }
                               // The toast shows whichever message the switch set.
                               Toast.makeText(U3dPlugin.getActivity(), result,Toast.LENGTH_SHORT).show();
                       }
                   });
                   Log.e("Android","-------------------doBilling:" +strAlias);

           }
       });
    }


        public static void IsMute(){
            GameInterface.isMusicEnabled();

        }

       public static void MoreGame(){
           GameInterface.viewMoreGames(U3dPlugin.getActivity());

       }


       public static void Exit() {
        GameInterface.exit(U3dPlugin.getActivity(), new GameInterface.GameExitCallback() {
            @Override
            public void onConfirmExit() {
                // "2" is sent before the activity finishes and System.exit(0) ends the process.
                U3dPlugin.SendMessage("Unity_ExitAppCallBack","2");
                U3dPlugin.getActivity().finish();
                System.exit(0);
            }

            @Override
            public void onCancelExit() {
                Toast.makeText(U3dPlugin.getActivity(), "取消退出", Toast.LENGTH_SHORT).show();
                // Cancelling reports "0" and leaves the app running.
                U3dPlugin.SendMessage("Unity_ExitAppCallBack","0");
            }
        });
    }

}
