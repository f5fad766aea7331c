/*
 * Starts GalrovelNotifier work using the activity held by U3dPlugin.
 */
package com.galrovel.helper;

import com.galrovel.android.sdk.notify.GalrovelNotifier;

public  class GalroVelNotification {
    public  static void Init(){
        GalrovelNotifier.startWork(U3dPlugin.getActivity());
    }
}
