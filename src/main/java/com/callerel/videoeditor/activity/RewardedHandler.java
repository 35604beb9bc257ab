/*
 * Decides which ad flow unlocks paid materials and removes the watermark. One flow uses a Google
 * Mobile Ads rewarded video with an interstitial fallback. The other uses one of two ad classes
 * created by reflection, and isChinaAD records which flow the most recent load chose. Callers load
 * a flow, forward the activity's onPause, onResume and onDestroy, then call showUesRewardedDialog
 * or showCancelWatermarkRewardedAd; results go back through RewardedHandlerListener. On the Google
 * flow, mRewardedVideoAd is shared by the load and show methods, each of which replaces its
 * listener, and a failed load nulls it so that onResume rebuilds it.
 */
package com.callerel.videoeditor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.dialog.CustomDialog;
import com.callerel.videoeditor.view.ConnectWifiDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import d.a.a.j.b_2;

import lib.bitmap.asset.util.BitmapUtil;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.sysutillib.NetworkUtil;
import tracking.sdk.core.event.Analytics;
import tracking.sdk.core.event.Category;

/**
 * The handler keeps the ad objects and the dialogs it opens for one activity. Its lifecycle
 * methods have to be called from that activity's matching callbacks for the rewarded instance to
 * be paused, resumed and destroyed.
 */
public class RewardedHandler {

    private Activity activity;

    /**
     * Non-null only while the no-network dialog is open; both its dismiss listener and its connect
     * button reset it.
     */
    private ConnectWifiDialog connectWifiDialog;

    /**
     * Created lazily by loadAdmobInterstitialAd, or replaced on each loadRewardedAD call; a load
     * is only requested inside loadAdmobInterstitialAd.
     */
    private InterstitialAd admobInterstitialAd;
    private RewardedHandlerListener listener;

    /**
     * Holds the offer dialog from showUesRewardedDialog; it is set to null once the right button
     * has been handled, so later clicks return early.
     */
    private CustomDialog customDialog;

    private String rewardedVideoID;
    private String facebookInterstitialAdID;
    private String admobInterstitialAdID;

    /**
     * Filled by reflection in loadRewardTTAd and kept once set; the show methods call its a()
     * while isChinaAD is true.
     */
    private b_2 ttRewardVideoAd;

    /**
     * Replaced on every successful loadTencentdAD call, unlike ttRewardVideoAd, which is only
     * assigned once.
     */
    private d.a.a.a.b_2 tencentTableScreenAD;

    /**
     * True after loadRewardTTAd or loadTencentdAD and false after loadRewardedAD. It picks the
     * branch in both show methods and decides whether lifecycle calls reach mRewardedVideoAd.
     */
    private boolean isChinaAD;

    /**
     * Only stores the arguments; no ad is requested until one of the load methods runs.
     */
    public RewardedHandler(Activity activity, RewardedHandlerListener listener, String rewardedVideoID, String facebookInterstitialAdID, String admobInterstitialAdID) {
        this.activity = activity;
        this.listener = listener;
        this.rewardedVideoID = rewardedVideoID;
        this.facebookInterstitialAdID = facebookInterstitialAdID;
        this.admobInterstitialAdID = admobInterstitialAdID;
    }

    /**
     * Requests an interstitial and shows it as soon as it loads. An existing object is reused and
     * a new request is skipped while one is in flight, so repeated calls do not stack loads. Each
     * call replaces the listener, and any exception from show() is printed and dropped.
     */
    private void loadAdmobInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        if (admobInterstitialAd == null) {
            admobInterstitialAd = new InterstitialAd(activity);
            admobInterstitialAd.setAdUnitId(admobInterstitialAdID);
        }

        if (!admobInterstitialAd.isLoading()) {
            admobInterstitialAd.loadAd(adRequest);
        }

        admobInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
            }

            public void onAdFailedToLoad(int errorCode) {
            }

            public void onAdLeftApplication() {
            }

            public void onAdOpened() {
            }

            public void onAdLoaded() {
                try {
                    admobInterstitialAd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null means there is no rewarded instance to use, either because loadRewardedAD never ran
     * with a network or because a load failed.
     */
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Starts a load only when an instance exists. The listener set here replaces any listener
     * installed by a show method, so after a close no buy, cancelBuy or cancelWatermark is
     * reported until a show method sets its own listener again.
     */
    private void loadRewardedVideoAd() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.loadAd(rewardedVideoID,
                    new AdRequest.Builder().build());
            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                }

                @Override
                public void onRewardedVideoAdOpened() {
                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewardedVideoAdClosed() {
                }

                @Override
                public void onRewarded(RewardItem reward) {
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // Dropping the instance here lets onResume, on the Google flow, call
                    // loadRewardedAD and fetch a fresh one.
                    mRewardedVideoAd = null;
                }

                @Override
                public void onRewardedVideoCompleted() {
                }
            });
        }
    }

    //*********************************** 穿山甲 *****************************************//
    public void loadRewardTTAd() {
        // The flag is set before the NetworkUtil.isNetworkAvailable check, so lifecycle forwarding stays off even when
        // nothing loads. The fallback resets it to false.
        isChinaAD = true;
        // With no network nothing is created, and ttRewardVideoAd keeps whatever it held before.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            try {
                // The class is looked up by name. A ClassNotFoundException or any constructor
                // failure lands in the catch and falls back to the Google flow.
                Class<?> ttRewardVideoAdClass = Class.forName("mobi.alriro.toutiaoad" +
                        ".TTRewardVideoAD");
                Object ttRewardVideoAdObject = ttRewardVideoAdClass.getConstructor().newInstance();
                if (ttRewardVideoAdObject instanceof b_2) {
                    // Only the first object created is kept and set up; later calls still
                    // construct one, but neither store it nor call it.
                    if (this.ttRewardVideoAd == null) {
                        this.ttRewardVideoAd = (b_2) ttRewardVideoAdObject;
                        this.ttRewardVideoAd.a(activity, "YOUR_TT_REWARD_AD_ID");
                        this.ttRewardVideoAd.b();
                    }
                } else {
                    // The fallback resets isChinaAD to false through loadRewardedAD.
                    loadRewardedAD();
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadRewardedAD();
            }
        }
    }

    //*********************************** Google *****************************************//
    public void loadRewardedAD() {
        // Set before the network check, so even with no network the handler switches to the Google
        // flow and forwards lifecycle calls while mRewardedVideoAd may stay null.
        isChinaAD = false;
        if (NetworkUtil.isNetworkAvailable(activity)) {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);

            // A new interstitial object replaces any earlier one here; loadAdmobInterstitialAd
            // later reuses it instead of creating another.
            admobInterstitialAd = new InterstitialAd(activity);
            admobInterstitialAd.setAdUnitId(admobInterstitialAdID);

            loadRewardedVideoAd();
        }
    }

    //*********************************** 腾讯优量汇 ***************************************//
    public void loadTencentdAD(View view) {
        isChinaAD = true;
        if (NetworkUtil.isNetworkAvailable(activity)) {
            try {
                // Same reflective pattern as loadRewardTTAd, except the given view is passed to
                // a(activity, view) and each call replaces tencentTableScreenAD.
                Class<?> tencentTableScreenADClass = Class.forName("mobi.alriro.tencentad" +
                        ".advertisement.TencentTableScreenAD");
                Object tencentTableScreenADObject = tencentTableScreenADClass.getConstructor().newInstance();
                if (tencentTableScreenADObject instanceof d.a.a.a.b_2) {
                    tencentTableScreenAD = (d.a.a.a.b_2) tencentTableScreenADObject;
                    tencentTableScreenAD.a(activity, view);
                } else {
                    loadRewardedAD();
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadRewardedAD();
            }
        }
    }

    public void onDestroy() {
        // On the China flow nothing is forwarded; the reflectively created objects get no
        // lifecycle calls from this handler.
        if (!isChinaAD) {
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy(activity);
            }
        }
    }

    public void onPause() {
        if (!isChinaAD) {
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.pause(activity);
            }
        }
    }

    public void onResume() {
        // Besides resuming, this rebuilds an instance dropped by a failed load: with the field
        // null on the Google flow, loadRewardedAD gets a new instance and starts a load.
        if (!isChinaAD) {
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.resume(activity);
            } else {
                loadRewardedAD();
            }
        }
    }

    /**
     * Returns true whenever the reward was granted at once or an ad was shown or set to show, and
     * false only for a null material or when there is no rewarded instance and NetworkUtil.isNetworkAvailable(activity) is
     * false. The dialog at onClickRight relies on this: true suppresses its cancelBuy on dismiss.
     */
    private boolean showRewardedAd(final BuyMaterial buyMaterial) {
        if (buyMaterial == null)
            return false;

        // On the China flow the material is granted at once, after a() is called on whichever of
        // the two objects exists; no ad result is awaited.
        if (isChinaAD) {
            if (tencentTableScreenAD != null) {
                tencentTableScreenAD.a();
            }
            if (ttRewardVideoAd != null) {
                ttRewardVideoAd.a();
            }

            listener.buy(buyMaterial);
            return true;
        }

        if (mRewardedVideoAd != null) {
            // This listener ties the reward to this material. onRewarded grants it, and if the ad
            // has not loaded yet, a later onRewardedVideoAdLoaded shows it.
            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.i("tag_ad", "onRewardedVideoAdLoaded: ");
                    mRewardedVideoAd.show();
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    Log.i("tag_ad", "onRewardedVideoAdOpened: ");
                }

                @Override
                public void onRewardedVideoStarted() {
                    Log.i("tag_ad", "onRewardedVideoStarted(): ");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Log.i("tag_ad", "onRewardedVideoAdClosed: ");
                    // The reload also swaps the listener back to the one from loadRewardedVideoAd.
                    loadRewardedVideoAd();

                    if (buyMaterial.isLook()) {
                        listener.cancelBuy(buyMaterial);
                    }
                }

                @Override
                public void onRewarded(RewardItem reward) {
                    Log.i("tag_ad", "onRewardedVideoAdClosed: ");
                    listener.buy(buyMaterial);
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Log.i("tag_ad", "onRewardedVideoAdLeftApplication: ");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    Log.i("tag_ad", "onRewardedVideoAdFailedToLoad: " + errorCode);
                    // Dropping the instance sends the next show call to the else branch below; the
                    // interstitial stands in for this attempt when a network is present.
                    mRewardedVideoAd = null;
                    if (NetworkUtil.isNetworkAvailable(activity)) {
                        loadAdmobInterstitialAd();
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    Log.i("tag_ad", "onRewardedVideoCompleted: ");
                }
            });

            // When the ad is not loaded, the material is granted immediately and true is still
            // returned.
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            } else {
                listener.buy(buyMaterial);
            }
        } else {
            // With no rewarded instance, the reward is granted and an interstitial requested. If
            // NetworkUtil.isNetworkAvailable is false, the Wi-Fi dialog is shown and nothing is granted.
            if (NetworkUtil.isNetworkAvailable(activity)) {
                listener.buy(buyMaterial);
                loadAdmobInterstitialAd();
            } else {
                showConnWifiDialog();
                return false;
            }
        }

        return true;
    }

    /**
     * Mirrors showRewardedAd for the watermark, with the same return meaning: false only when
     * there is no rewarded instance and no network. It takes no material, and closing the ad
     * reports nothing back to the listener.
     */
    public boolean showCancelWatermarkRewardedAd() {
        if (isChinaAD) {
            if (tencentTableScreenAD != null) {
                tencentTableScreenAD.a();
            }
            if (ttRewardVideoAd != null) {
                ttRewardVideoAd.a();
            }
            listener.cancelWatermark();
            return true;
        }

        if (mRewardedVideoAd != null) {

            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.i("tag_ad", "onRewardedVideoAdLoaded: ");
                    mRewardedVideoAd.show();
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    Log.i("tag_ad", "onRewardedVideoAdOpened: ");
                }

                @Override
                public void onRewardedVideoStarted() {
                    Log.i("tag_ad", "onRewardedVideoStarted(): ");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Log.i("tag_ad", "onRewardedVideoAdClosed: ");
                    loadRewardedVideoAd();
                }

                @Override
                public void onRewarded(RewardItem reward) {
                    listener.cancelWatermark();
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Log.i("tag_ad", "onRewardedVideoAdLeftApplication: ");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    Log.i("tag_ad", "onRewardedVideoAdFailedToLoad: " + errorCode);
                    mRewardedVideoAd = null;
                    if (NetworkUtil.isNetworkAvailable(activity)) {
                        loadAdmobInterstitialAd();
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    Log.i("tag_ad", "onRewardedVideoCompleted: ");
                }
            });

            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            } else {
                listener.cancelWatermark();
            }

        } else {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                listener.cancelWatermark();
                loadAdmobInterstitialAd();
            } else {
                showConnWifiDialog();
                return false;
            }
        }
        return true;
    }

    public void showUesRewardedDialog(WBRes wbRes) {
        // Returns without any listener call when the resource or its material is null or isLook()
        // is false, so only those materials get the offer.
        if (wbRes == null)
            return;
        final BuyMaterial buyMaterial = wbRes.getBuyMaterial();
        if (buyMaterial == null)
            return;
        if (!buyMaterial.isLook())
            return;
        customDialog = new CustomDialog(activity);
        customDialog.setTitle("Get PRO Effects for Free");
        customDialog.setCancel("Give Up");
        customDialog.setDelete("Free Get");
        customDialog.setContent("You used PRO Effects in video. You can watch AD to get ALL PRO " +
                "Effects for FREE.");
        customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
            @Override
            public void onClickRight(View v) {
                if (customDialog == null)
                    return;
                if (showRewardedAd(buyMaterial)) {
                    // Cleared before the dismiss() below runs; when showRewardedAd returns false
                    // the listener stays and the dismissal reports cancelBuy.
                    customDialog.setOnDismissListener(null);
                    Analytics.getInstance().send(new Category("video reward").put("reward", "show " +
                            "reward"));
                }
                customDialog.dismiss();
                // Nulling the field makes any further click on this dialog stop at the guard
                // above.
                customDialog = null;
            }

            @Override
            public void onClickLeft(View v) {
                if (customDialog == null)
                    return;
                // The field is not cleared here; the dismissal goes through the listener below and
                // reports cancelBuy.
                customDialog.dismiss();
            }
        });
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.cancelBuy(buyMaterial);
            }
        });
        customDialog.show();
        // The request event is sent each time the offer appears, and the show reward event only
        // when showRewardedAd returns true.
        Analytics.getInstance().send(new Category("video reward").put("reward", "request"));
    }

    /**
     * Builds the no-network dialog with an image read from the app's assets and opens it; the
     * buttons and dismiss listener are attached after show().
     */
    private void showConnWifiDialog() {
        connectWifiDialog = new ConnectWifiDialog(activity,
                R.style.dialog, BitmapUtil.loadAssetBitmap(activity.getResources(),
                "ad/img_no_internet_mymovie.png"));
        connectWifiDialog.show();
        connectWifiDialog.setConnWifiListener(new ConnectWifiDialog.ConnWifiInterface() {
            @Override
            public void onClickConnWifi() {
                // The dismiss listener is removed first because this branch clears the field
                // itself before opening the Wi-Fi settings screen.
                connectWifiDialog.setOnDismissListener(null);
                connectWifiDialog.dismiss();
                connectWifiDialog = null;
                activity.startActivity(new Intent().setAction(Settings.ACTION_WIFI_SETTINGS));
            }

            @Override
            public void onClickCancel() {
                // Dismissing fires the listener below, which clears the field.
                if (connectWifiDialog != null)
                    connectWifiDialog.dismiss();
            }
        });
        connectWifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                connectWifiDialog = null;
            }
        });
    }

    /**
     * Receives the results. buy is called when a material is granted, cancelBuy when the offer
     * dialog is dismissed without a show or a look material's video is closed, and cancelWatermark
     * when the watermark reward is granted.
     */
    public interface RewardedHandlerListener {
        void cancelWatermark();

        void buy(BuyMaterial material);

        void cancelBuy(BuyMaterial material);
    }

}
