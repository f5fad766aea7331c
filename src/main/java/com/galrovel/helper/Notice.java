/*
 * Connects an announcement SDK to U3dPlugin. Init asks AnnouncentConfig whether the notice button
 * should show, forwards that state as Unity_ISNoticeButtonCallBack and caches it in
 * strNoticeState. Show opens the full-screen announcement.
 */
package com.galrovel.helper;

import android.util.Log;

import com.galrovel.ann.AnnouncentConfig;

public class Notice {

    /**
     * Empty until the State callback runs; afterwards it holds the last state as a decimal string.
     */
    public static String strNoticeState = "";

    /*
     *  初始化获取通知按钮状态
     */
    public static void Init() {
        Logger.LogError("----------------Notice.Init():");
        try {
            AnnouncentConfig.initSDK(U3dPlugin.getActivity(), new AnnouncentConfig.InitCallBack() {
                /**
                 * 获取初始信息状态
                 */
                @Override
                public void State(int isshow) {
                    Logger.LogError("----------------Notice.InitCallBack():" + isshow);

                    // Each branch sends the same text Integer.toString would give, e.g. 2 becomes
                    // "2" and 7 falls to the else and becomes "7", so the raw state is passed on
                    // for any value.
                    if (isshow == 2) {
                        U3dPlugin.SendMessage("Unity_ISNoticeButtonCallBack","2");
                        strNoticeState = "2";
                    } else if(isshow == 1){
                        U3dPlugin.SendMessage("Unity_ISNoticeButtonCallBack","1");
                        strNoticeState = "1";
                    }else if(isshow == 0) {
                        U3dPlugin.SendMessage("Unity_ISNoticeButtonCallBack","0");
                        strNoticeState = "0";
                    }else{
                         U3dPlugin.SendMessage("Unity_ISNoticeButtonCallBack",Integer.toString(isshow));
                         strNoticeState = Integer.toString(isshow);
                    }

                    Log.e("----------------isshow","---------------------isshow" +isshow);
                }

                @Override
                public void ShowState(int showstate) {
                    // Show state changes are only logged.
                    Logger.LogError("----------------Notice.ShowState():" + showstate);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }






    /*
     *  调用公告，显示全屏公告
     */

    public static void Show(){
        Logger.LogError("----------------Notice.Show():");
        try {

            AnnouncentConfig.showAnnouncement(U3dPlugin.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
