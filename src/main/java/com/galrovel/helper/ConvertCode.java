/*
 * Bridges a code-redemption SDK to U3dPlugin: Init asks whether the redeem button should show, and
 * Convert submits a code and forwards a normalized result. Both reply asynchronously through
 * ConvertCallBack and pass their answers on with U3dPlugin.SendMessage under fixed message names.
 * Init also caches its answer in a static field for later reads.
 */
package com.galrovel.helper;

import android.util.Log;

import com.galrovel.convertsdk.ConvertSDK;

public class ConvertCode {

    /**
     * Holds the last isSHOW value from init; it stays empty until onCompleteInit fires.
     */
    public static String strIsConvertBtn = "";

    public static void Init() {
        Logger.LogError("----------------ConvertCode.Init():");
        try {
            // The SDK init is posted to the UI thread, so Init returns before the callback runs.
            U3dPlugin.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConvertSDK.initSDK(U3dPlugin.getActivity(), new ConvertSDK.ConvertCallBack() {
                        @Override
                        public void onCompleteInit(String isSHOW) {
                            U3dPlugin.SendMessage("Unity_ISConvertButtonCallback", isSHOW);
                            Log.e("Android","-----------Unity_ISConvertButtonCallback():" + isSHOW);
                            strIsConvertBtn = isSHOW;
                        }

                        @Override
                        public void onComplete(String index) {
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public static void Convert(String strCode){
        Logger.LogError("----------------ConvertCode.Convert():" + strCode);
        // A null or empty code is ignored: no SDK call is made and no message is sent.
        if(strCode == null || strCode.equals("")){
        }else {
            try {
                ConvertSDK.getConvert(U3dPlugin.getActivity(), strCode, new ConvertSDK.ConvertCallBack() {
                    @Override
                    public void onComplete(String index) {
                        // A null result sends nothing.
                        if (index == null){
                        }else {

                            // Bare codes are first widened to pipe form, then some pipe forms are
                            // folded to "-1|-1". Traced: "0" becomes "0|0" then "-1|-1"; "-1" ends
                            // as "-1|-1"; "-2" ends as "-2|-2"; "d|0" becomes "-1|-1"; any other
                            // value is sent unchanged.
                            if(index.equals("0")) {
                                index = "0|0";
                            }else if(index.equals("-1")){
                                index =  "-1|-1";
                            }else if(index.equals("-2")){
                                index = "-2|-2";
                            }

                            if(index.equals("0|0")) {
                                index = "-1|-1";
                            }else if(index.equals("-1|-1")){
                                index = "-1|-1";
                            }else if(index.equals("d|0")){
                                index =  "-1|-1";
                            }


                            U3dPlugin.SendMessage("Unity_ConvertCodeCallBack",index);
                            Log.e("Android","----------Unity_ConvertCodeCallBack():index:" +index);
                        }

                    }

                    @Override
                    public void onCompleteInit(String index) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
