/*
 * Bridges a Unity game to the Android ad objects and helper classes: Unity calls the static
 * Android_* methods, and results go back as strings through SendMessage to the Unity object
 * "UnityHelper". onCreate must run first, because it stores the Activity that every UI call uses,
 * builds the listeners and starts loading the interstitial and video ads; the banner is built only
 * on the first Android_BannerAD. Ad work is posted to the UI thread with runOnUiThread, and
 * exceptions there are logged, not rethrown. The static flag interstitialIsPrepared and the string
 * mStrParam carry state between the ad listeners and the Android_* calls. Billing, notices and
 * code conversion are handed to other classes in this package, and many hooks are empty or only
 * log.
 */
package com.galrovel.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.zenrimex.android.sdk.ads.publish.YumiBanner;
import com.zenrimex.android.sdk.ads.publish.YumiDebug;
import com.zenrimex.android.sdk.ads.publish.YumiInterstitial;
import com.zenrimex.android.sdk.ads.publish.YumiMedia;
import com.zenrimex.android.sdk.ads.publish.YumiSettings;
import com.zenrimex.android.sdk.ads.publish.enumbean.AdSize;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.enumbean.MediaStatus;
import com.zenrimex.android.sdk.ads.publish.listener.IYumiBannerListener;
import com.zenrimex.android.sdk.ads.publish.listener.IYumiInterstititalListener;
import com.zenrimex.android.sdk.ads.publish.listener.IYumiMediaListener;

public class U3dPlugin{
	/**
	 * Tag for every log line written by this class.
	 */
	private static String TAG = "U3dPlugin";
	/**
	 * Passed to YumiDebug.runInDebugMode in onCreate.
	 */
	private static final boolean InDebug=false;
	/**
	 * Set only by onCreate and read through getActivity; every view and UI-thread call here
	 * depends on it.
	 */
	private static Activity m_pActivity;

	/**
	 * Slot IDs passed to the ad constructors and to YumiSettings.startDebugging.
	 */
	private static final String videoSlotID = "YOUR_VIDEO_SLOT_ID";
	private static final String interstitialSlotID = "YOUR_INTERSTITIAL_SLOT_ID";
	private static final String bannerSlotID = "YOUR_BANNER_SLOT_ID";

	/**
	 * Channel and version strings set on each of the three ad objects and passed to the debug
	 * call.
	 */
	private static final String channelStr = "zw001";
	private static final String versionStr = "1.2.1";

	/**
	 * Stays null until the first Android_BannerAD runs; once it is non-null, later calls skip
	 * building the banner and only resume it.
	 */
	private static FrameLayout bannerContainer;
	private static YumiBanner banner;
	private static IYumiBannerListener bannerListener;

	private static YumiInterstitial interstitial;
	private static IYumiInterstititalListener interstititalListener;
	/**
	 * Set true by onInterstitialPrepared and reset to false by Android_PopAD after a show, so each
	 * loaded interstitial is shown at most once through that method.
	 */
	private static boolean interstitialIsPrepared = false;

	private static YumiMedia media;
	private static IYumiMediaListener mediaListener;

	/**
	 * Holds the last argument of Android_PlayVideoAD, which the reward callback sends back to
	 * Unity.
	 */
	private static String mStrParam = "";

	/**
	 * Returns null and logs when onCreate has not run yet. Callers here dereference the result
	 * directly, so onCreate is a precondition for every UI method.
	 */
	public static Activity getActivity(){
		Activity activity = null;
		if ( m_pActivity != null ){
			activity = m_pActivity;
		}else{
			Log.d(TAG, "Activity is NULL !!!");
		}
		return activity;
	}

	/**
	 * Listeners are created before the ad objects so the non-null listeners get attached. Any
	 * exception is logged and swallowed, which can leave interstitial or media null for the later
	 * null checks.
	 */
	public static void onCreate(final Activity activity) {
	    m_pActivity = activity;
	    Log.d(TAG, "----------------U3dPlugin onCreate()");
	    try{
		    YumiDebug.runInDebugMode(InDebug);
			//广告监听器创建
			createListener();

			interstitial = new YumiInterstitial(activity,interstitialSlotID,true);
			interstitial.setInterstitialEventListener(interstititalListener);
			interstitial.setChannelID(channelStr);
			interstitial.setVersionName(versionStr);
			// Loading starts at once. Readiness is reported later through onInterstitialPrepared.
			interstitial.requestYumiInterstitial();

			media = new YumiMedia(activity,videoSlotID);
			media.setMediaEventListner(mediaListener);
			media.setChannelID(channelStr);
			media.setVersionName(versionStr);
			media.requestYumiMedia();
		}catch(Exception e){
			Log.e(TAG,"onCreate error ",e);
		}
	}

	/**
	 * Adds a top-centred "ToDebug" button over the current content. Tapping it opens
	 * YumiSettings.startDebugging with all three slot IDs and the channel and version strings.
	 */
	private static void createDebug(){
		FrameLayout container = new FrameLayout(getActivity());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		Button button = new Button(getActivity());
		button.setText("ToDebug");
		container.addView(button);
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				YumiSettings.startDebugging(getActivity(),bannerSlotID,interstitialSlotID,videoSlotID,channelStr,versionStr);
			}
		});
		
		getActivity().getWindow().addContentView(container, params);
	}
	
	
	/**
	 * Each listener is built only while its field is null, so a second onCreate reuses the
	 * existing instances.
	 */
	private static void createListener() {
        if (mediaListener == null){
        	mediaListener = new IYumiMediaListener() {

				@Override
				public void onMediaIncentived() {
					Log.d(TAG,"on media  incentived ");
					// On reward, the string Unity passed to Android_PlayVideoAD comes back as the
					// result. For example, Android_PlayVideoAD("level5") later sends "level5" to
					// Unity_PlayVideoADEndCallBack.
					U3dPlugin.Android_PlayVideoADEndCallBack(mStrParam);
				}

				@Override
				public void onMediaExposure() {
					Log.d(TAG,"on media exposure ");
				}

				@Override
				public void onMediaClosed() {
					Log.d(TAG,"on media closed  ");
				}

				@Override
				public void onMediaClicked() {
					Log.d(TAG,"on media clicked ");
				}
			};
        }
        
        if (bannerListener == null){
        	bannerListener = new IYumiBannerListener() {

				@Override
				public void onBannerPreparedFailed(LayerErrorCode errorCode) {
					Log.d(TAG,"on banner prepared failed "+errorCode);
				}

				@Override
				public void onBannerPrepared() {
					Log.d(TAG,"on banner prepared");
				}

				@Override
				public void onBannerExposure() {
					Log.d(TAG,"on banner exposure");
				}

				@Override
				public void onBannerClosed() {
					Log.d(TAG,"on banner close ");
				}

				@Override
				public void onBannerClicked() {
					Log.d(TAG,"on banner clicked ");
				}
			};
        }
        
        if (interstititalListener == null){
        	interstititalListener = new IYumiInterstititalListener() {
				
				@Override
				public void onInterstitialPrepared() {
					Log.d(TAG,"onInterstitialPrepared");
					// Android_PopAD only shows an interstitial while this flag is true.
					interstitialIsPrepared = true;
				}
				
				@Override
				public void onInterstitialPreparedFailed(LayerErrorCode errorCode) {
					// A failed load leaves the flag unchanged, and no new request is made here.
					Log.d(TAG,"onInterstitialPreparedFailed : "+errorCode);
				}
				
				@Override
				public void onInterstitialExposure() {
					Log.d(TAG,"onInterstitialExposure");
				}
				
				@Override
				public void onInterstitialClicked() {
					Log.d(TAG,"onInterstitialClicked");
				}
				
				@Override
				public void onInterstitialClosed() {
					Log.d(TAG,"onInterstitialClosed");
				}

				@Override
				public void onInterstitialExposureFailed() {
					Log.d(TAG,"onInterstitialExposureFailed");
				}
			};
        }
	}
	
	public static void onPause() {
		
	}

	public static void onResume() {
		
	}

	public static void onStart() {
		
	}

	public static void onStop() {
		
	}

	/**
	 * Releases each ad object that exists. The banner is non-null only after Android_BannerAD has
	 * run once.
	 */
	public static void onDestroy() {
		Log.d(TAG,"on onDestroy ");
		if (banner!=null)
			banner.onDestroy();
		if (media!=null)
			media.onDestory();
		if (interstitial!=null)
			interstitial.onDestory();
	}

	public static void onBackPressed(){
		
	}
	
	public static void onConfigurationChanged(Configuration newConfig) {
		
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	/**
	 * Every *CallBack result reaches Unity through this method, as a method name on the
	 * "UnityHelper" object plus one string argument.
	 */
	public static void SendMessage(String strMethod, String strParam) {
		Log.d(TAG, "----------------SendMessage():" + strMethod + ";" + strParam);
		UnityPlayer.UnitySendMessage("UnityHelper", strMethod, strParam);
	}

	public static void Android_GetPlatformType() {
		
	}

	public static void Android_GetGameID() {
		
	}

	public static void Android_GetChannelID() {
		
	}
	
	public static void Android_GetSIMType() {
		
	}

	public static void Android_GetVersion() {
		
	}

	public static void Android_SetDebug(String strParam) {
		
	}

	public static void Android_GetBillingOrder() {
		
	}
	
	public static void Android_GetBillingOrderCallBack(String strParam) {

	}

	/**
	 * Billing is handed to JDBilling.Billing with Unity's string unchanged.
	 */
	public static void Android_Billing(String strParam) {
		JDBilling.Billing(strParam);
	}
		
	/**
	 * Joins both values with "|"; for example, shop "A1" and result "ok" become "A1|ok".
	 */
	public static void Android_BillingCallBack(String strShopID, String strResult) {
		SendMessage("Unity_BillingCallBack", strShopID + "|" + strResult);
	}

	public static void Android_ShowLeaderboards(String rankId) {
		Log.d(TAG, "----------------Android_ShowLeaderboards()");
	}

	public static void Android_CommitScore(String strScore) {
		
	}

	public static void Android_ShowAchievement() {
		Log.d(TAG, "----------------Android_ShowAchievement()");
	}

	public static void Android_UnLockAchievement(String strAchievementId) {
		Log.d(TAG, "----------------Android_UnLockAchievement:  "+ strAchievementId);
	}

	public static void Android_IncrementAchievement(String strAchievementId) {
		
	}
	
	public static void Android_GooglePlayLogin() {
		Log.d(TAG, "----------------Android_GooglePlayLogin()");
	}

	public static void Android_Notice() {
		Notice.Show();
	}

	public static void Android_NoticeCallBack(String strNotice) {
		Log.d(TAG, "----------------Android_NoticeCallBack():" + strNotice);
	}

	public static void Android_NoticeState() {
		
	}

	public static void Android_ConvertCode(String strCode) {
		ConvertCode.Convert(strCode);
	}

	/**
	 * The check and the show run together on the UI thread. After one show, further calls only log
	 * until the listener reports a new interstitial prepared.
	 */
	public static void Android_PopAD() {
		Log.d(TAG, "----------------Android_PopAD():");
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					if (interstitial != null && interstitialIsPrepared){
						interstitial.showInterstitial(false);
						interstitialIsPrepared = false;
					}else{
						Log.e(TAG,"Android_PopAD Interstitial Is Not Prepared interstitialIsPrepared:"+interstitialIsPrepared);
					}
				}catch(Exception e){
					Log.e(TAG,"Android_PopAD error ",e);
				}
				
			}
		});
	}

	public static void Android_PopADCallBack(String strResult) {
		Log.d(TAG, "----------------Android_PopADCallBack():" + strResult);
		SendMessage("Unity_PopADCallBack", strResult);
		
	}

	/**
	 * The first call adds a bottom-centred container above the existing content, then creates,
	 * configures and requests the banner. Every call, the first included, then resumes the banner.
	 */
	public static void Android_BannerAD() {
		Log.d(TAG, "----------------Android_BannerAD():");
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					if (bannerContainer == null){
						bannerContainer = new FrameLayout(getActivity());
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.CENTER | Gravity.BOTTOM;
						getActivity().getWindow().addContentView(bannerContainer, params);
						
						banner = new YumiBanner(getActivity(),bannerSlotID,true);
						// The banner renders into the container added just above, so the container
						// must exist and be attached first.
						banner.setBannerContainer(bannerContainer, AdSize.BANNER_SIZE_AUTO, false);
						banner.setChannelID(channelStr);
						banner.setVersionName(versionStr);
						banner.setBannerEventListener(bannerListener);
						banner.requestYumiBanner();
					}
					if (banner != null)
						banner.resumeBanner();
				}catch(Exception e){
					Log.e(TAG,"Android_BannerAD error ",e);
				}
			}
		});
	}

	/**
	 * Only dismisses the banner and keeps the container, so the next Android_BannerAD skips
	 * creation and only resumes.
	 */
	public static void Android_CloseBannerAD() {
		Log.d(TAG, "----------------Android_CloseBannerAD():");
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					if (banner != null)
						banner.dismissBanner();
				}catch (Exception e) {
					Log.e(TAG,"Android_CloseBannerAD error ",e);
				}
			}
		});
	}

	/**
	 * The parameter is stored before the UI-thread work so the reward listener can return it. If
	 * media is null, nothing is sent to Unity.
	 */
	public static void Android_PlayVideoAD(String strParam) {
		Log.d(TAG, "----------------Android_PlayVideoAD():");
		mStrParam = strParam;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					if (media != null){
						if (media.isMediaPrepared()){
							MediaStatus media_status = media.showMedia();
							// Any status other than ON_SHOW means no ad is on screen, so "3" is
							// sent at once instead of waiting for a reward.
							if (media_status != MediaStatus.ON_SHOW){
								Android_PlayVideoADEndCallBack("3");
							}
							Log.d(TAG,"media.isMediaPrepared() MediaStatus:"+media_status);
						}else{
							Log.d(TAG,"media.isMediaPrepared():fase");
							// No video to play: "3" tells Unity at once, as for a failed show.
							Android_PlayVideoADEndCallBack("3");
						}
					}
				}catch(Exception e){
					Log.e(TAG,"Android_PlayVideoAD error ",e);
				}
			}
		});
	}

	/**
	 * Carries either the stored parameter from a reward or "3" from a failed or missing show.
	 */
	public static void Android_PlayVideoADEndCallBack(String strResult) {
		Log.d(TAG, "----------------Android_PlayVideoADEndCallBack():" + strResult);
		SendMessage("Unity_PlayVideoADEndCallBack", strResult);
	}

	/**
	 * Replies "1" when a video is prepared and "2" when it is not, through
	 * Android_GetVideoADCallBack. If media is null, the exception is caught and logged, and no
	 * reply is sent.
	 */
	public static void Android_GetVideoAD() {
		Log.d(TAG, "----------------Android_GetVideoAD()");
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					if (media.isMediaPrepared()){
						Android_GetVideoADCallBack("1");
						Log.e(TAG,"Android_GetVideoAD 1 ");
						
					}else{
						Android_GetVideoADCallBack("2");
						Log.e(TAG,"Android_GetVideoAD 2 ");
					}
				}catch(Exception e){
					Log.e(TAG,"Android_GetVideoAD error ",e);
				}
				
			}
		});
	}

	public static void Android_GetVideoADCallBack(String strResult) {
		Log.d(TAG, "----------------Android_GetVideoADCallBack():" + strResult);
		SendMessage("Unity_GetVideoADCallBack", strResult);
	}

	public static void Android_GetMute() {
		Log.d(TAG, "----------------Android_GetMute():");
	}

	public static void Android_EventStatistics(String strParam) {
		Log.d(TAG, "----------------Android_EventStatistics():" + strParam);
	}

	/**
	 * Exit handling is handed to JDBilling.Exit. Android_ExitAppCallBack only logs.
	 */
	public static void Android_ExitApp() {
		Log.d(TAG, "----------------Android_ExitApp():");
		JDBilling.Exit();
	}

	public static void Android_ExitAppCallBack() {
		Log.d(TAG, "----------------Android_ExitAppCallBack():");
	}

	public static void Android_ShowRecommend() {
		Log.d(TAG, "----------------Android_ShowRecommend():");
	}
	
	/**
	 * Notice setup is handed to Notice.Init. Android_Notice later calls Notice.Show.
	 */
	public static void Android_ISNoticeButton() {
		Notice.Init();
	}

	/**
	 * Code-conversion setup is handed to ConvertCode.Init. Android_ConvertCode passes Unity's
	 * string to ConvertCode.Convert.
	 */
	public static void Android_ISConvertButton() {
		ConvertCode.Init();
	}

	public static void Android_Login() {
		Log.d(TAG, "----------------Android_Login():");
	}

	public static void Android_LoginOut() {
		Log.d(TAG, "----------------Android_LoginOut():");
	}

	public static void Android_ShareCircle(String strParam) {
		Log.d(TAG, "----------------Android_ShareCircle():" + strParam);
	}

	public static void Android_ShareCircleCallBack(String strParam) {
		Log.d(TAG, "----------------Android_ShareCircleCallBack():" + strParam);
	}
	
	public static void Android_GetFriends() {
		Log.d(TAG, "----------------Android_GetFriends():");
	}

	public static void Android_InitBaiduPay(String strParam) {
		Log.d(TAG, "----------------Android_InitBaiduPay():" + strParam);
	}
	
	public static void Android_PhoneStateCallBack(String strParam) {
		Log.d(TAG, "----------------Android_PhoneStateCallBack():" + strParam);
	}
}
