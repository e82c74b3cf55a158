/*
 * Sets up the Mobile Ads SDK for MainActivity, shows a banner in the layout's banner_container and
 * keeps one interstitial ad loaded for showInterstitial. IntAdmob must run first: it stores the
 * activity that every later load and show uses, starts SDK initialization, requests an
 * interstitial, optionally loads a banner, and calls LoadfullAd. Callbacks report state through
 * static flags: full_rdy while an interstitial is held, full_shown while one is on screen, and
 * bnr_fail after a banner fails. A dismissed or failed interstitial clears mInterstitialAd, so a
 * new load must complete before showInterstitial has anything to show.
 */
package solbevik.app22;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class glb_admobAd
{
    private static String TAG="admob_ad_";
    /**
     * True from a successful interstitial load until that ad is dismissed or fails to show.
     */
    public static boolean full_rdy = false;
    public static boolean full_shown = false;  // fullAd is shown .. wait to close
    /**
     * Set by the banner listener on a failed load, and cleared on each loadBnr call and on each
     * successful load.
     */
    public static boolean bnr_fail = false;

    /**
     * Banner unit IDs: loadBnr uses the first for type 1 and the second for any other type.
     */
    private static String bnr_ad_id="ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
    private static String bnr_ad_id2="ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
    /**
     * Interstitial unit IDs, chosen in loadInterstitialAd by AdUtil.admb_fc.
     */
    private static String full_ad_id="ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID";
    private static String full_ad_id2="ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID";

    /**
     * Replaced with a new view on every loadBnr call.
     */
    public static AdView mAdView;
    /**
     * Held between load and show; null means there is nothing to show.
     */
    public static InterstitialAd mInterstitialAd;

    static MainActivity mActivity;

    public glb_admobAd()
    {

    }
    /**
     * bAd decides whether a banner is requested. It is a boxed Boolean, so it must not be null, or
     * unboxing it at the if throws.
     */
    public static void IntAdmob(MainActivity actv, Boolean bAd)
    {
        Log.d(TAG,"IntAdmob :"+bAd);
        mActivity = actv;
        // The loads below do not wait for this callback, which only logs.
        MobileAds.initialize(actv, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
                Log.d(TAG,"onInitializationComplete: ");
            }
        });

        // If the ad2 preference is not 0, LoadfullAd sends a second interstitial request right
        // after this one. Whichever onAdLoaded runs last sets the ad that is kept.
        loadInterstitialAd();
        if(bAd)loadBnr(1,actv);
        //------------------------------------------------------
        LoadfullAd();
    }

    //------------------------------------------------------------------------------
    private static void loadInterstitialAd()
    {
        String ad2Show;
        // An admb_fc of 1, in any letter case, selects full_ad_id; any other value selects
        // full_ad_id2.
        if(AdUtil.admb_fc.equalsIgnoreCase("1")) ad2Show = full_ad_id;
        else ad2Show = full_ad_id2;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
            mActivity, ad2Show, adRequest,
            new InterstitialAdLoadCallback()
            {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                {
                    mInterstitialAd = interstitialAd;
                    full_rdy=true;
                    Log.d(TAG, "InterstitialAd onAdLoaded");
                    // The content callback is attached to each loaded ad, so showing that ad
                    // updates the shared flags and reference.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                    {
                        @Override
                        public void onAdDismissedFullScreenContent()
                        {
                            // Called when fullscreen content is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            full_shown=false;
                            full_rdy = false;
                            mInterstitialAd = null;
                            Log.d(TAG, "InterstitialAd The ad was dismissed.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError)
                        {
                            // Called when fullscreen content failed to show.
                            // Set the ad reference to null so you don't show the ad a second time.
                            full_rdy = false;
                            mInterstitialAd = null;
                            Log.d(TAG, "InterstitialAd The ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent()
                        {
                            // Called when fullscreen content is shown.

                            full_shown=true;
                            Log.d(TAG, "InterstitialAd The ad was shown.");
                        }
                    });
                }

                //------------------------------------------------------------------------------
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                {
                    Log.i(TAG, loadAdError.getMessage());
                    // No new request is made from here; only a later LoadfullAd or IntAdmob call
                    // loads again.
                    mInterstitialAd = null;
                    full_rdy = false;
                    // The domain, code and message are joined only for the debug log.
                    String error =
                        String.format(
                            "domain: %s, code: %d, message: %s",
                            loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                    Log.d(TAG, "onAdFailedToLoad InterstitialAd: "+error);
                }
            });
    }

    //------------------------------------------------------------------------------
    //type=1 bnr_ad_id , otherwise bnr_ad_id2
    public static void loadBnr(int type,Context contx)
    {
        // Any failure is logged and leaves no banner, for example contx not being an Activity, or
        // the layout having no banner_container so that findViewById returns null.
        try
        {
            bnr_fail = false;
            Log.d(TAG, "loadBnr: "+type);
            mAdView = new AdView(contx);
            // Size and unit ID are both set before loadAd is called.
            AdSize adSize = AdSize.BANNER;
            mAdView.setAdSize(adSize);
            LinearLayout adContainer;
            if (type == 1)
            {
                mAdView.setAdUnitId(bnr_ad_id);
                adContainer = ((Activity) contx).findViewById(R.id.banner_container);
            }
            else
            {
                mAdView.setAdUnitId(bnr_ad_id2);
                adContainer = ((Activity) contx).findViewById(R.id.banner_container);
            }
            // Removes any earlier banner, so repeated calls leave one view in the container.
            adContainer.removeAllViews();
            //
            adContainer.addView(mAdView);
            AdRequest.Builder adbuild = new AdRequest.Builder();
            AdRequest adRequest = adbuild.build();
            //
            mAdView.loadAd(adRequest);
            // Only the load failure and success callbacks change state, through bnr_fail; the
            // other overrides only log or pass through.
            mAdView.setAdListener(new AdListener(){
                @Override public void onAdClosed() {super.onAdClosed();}
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d(TAG, "mAdView onAdFailedToLoad: " + loadAdError.toString());
                    super.onAdFailedToLoad(loadAdError);
                    bnr_fail = true;
                }
                @Override public void onAdLoaded() {
                    Log.d(TAG, "mAdView onAdLoaded: ");
                    super.onAdLoaded();
                    bnr_fail = false;
                }
                @Override
                public void onAdImpression() {
                    Log.d(TAG, "mAdView onAdImpression: ");
                    super.onAdImpression();
                }
            });

        }
        catch(Exception e){Log.e(TAG,"loadBnr:"+e.toString());}
    }

    //---------------------------------------------------------------------------
    public static void LoadfullAd()
    {
        try
        {
            Log.d(TAG, "LoadfullAd mActvity:");
            // A value of 0 turns interstitials off here, and any other value requests one. An
            // exception, such as one from an unset activity, is only logged.
            String admb_str = Globalvar.GetPref(mActivity, "ad2");
            Log.d(TAG, "LoadfullAd ad2:" + admb_str);
            if (!admb_str.equalsIgnoreCase("0"))
            {
                loadInterstitialAd();
            }
        }
        catch (Exception e) {Log.e(TAG, "LoadfullAd err:"+e.toString());}
    }

    public static void showInterstitial()
    {
        // Shows only an ad that has already loaded. With none, it only logs, and the caller gets
        // no signal.
        if(mInterstitialAd !=null) mInterstitialAd.show(mActivity);
        else Log.d(TAG,"showInterstitial: Ad did not load ");
    }
} // End
