/*
 * Loads and shows Audience Network ads: a banner in the activity's banner container and a single
 * interstitial. IntFacebook initialises the SDK, creates the interstitial and its listener, and
 * can load a banner of the type saved in the "bnr" preference. It then requests the interstitial.
 * Listener callbacks keep the public flags full_rdy, full_shown and bnr_fail current for other
 * classes to read. AdUtil.show_fc gates loading: "0" loads nothing, and banners load only for "1".
 * IntFacebook must run before LoadfullAd and ShowAd, which use interstitialAd, and before LoadBnr,
 * which uses mActvity.
 */
package solbevik.app22;

import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class glb_facebookAd1 {
    private static String TAG = "face_ad_";

    private static String bnr_ad_id = "FB_BANNER_PLACEMENT_ID",full_ad_id="FB_INTERSTITIAL_PLACEMENT_ID";

    public static InterstitialAd interstitialAd;
    /**
     * full_rdy is true from an interstitial load until ShowAd, a dismissal or the next LoadfullAd.
     * full_shown is true while the interstitial is on screen, and bnr_fail reflects the last
     * banner load.
     */
    public static boolean  full_rdy,full_shown, rewRdy,rewShown,bnr_fail;
    public static AdView adView,adView2;
    /**
     * Created once in IntFacebook and passed with every LoadfullAd request.
     */
    static InterstitialAdListener interstitialAdListener;
    static AdListener adListener;
    private static MainActivity mActvity;
    public static int bnr_typ = 1;

    public static void IntFacebook(MainActivity mActvity,Boolean bAd) {
        glb_facebookAd1.mActvity = mActvity;
        Log.d(TAG,"IntFacebook: " + bAd);
        AudienceNetworkAds.initialize(glb_facebookAd1.mActvity);
        interstitialAd = new InterstitialAd(glb_facebookAd1.mActvity, full_ad_id);

        // Create each listener separately


        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                full_shown = true;
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                full_shown = false;full_rdy=false;
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                full_rdy = true;
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                Log.d(TAG, "AdView onError: " + adError.getErrorMessage()) ;
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        try {
            // A missing or non-numeric "bnr" value throws here and loads no banner; the full ad
            // below is loaded either way.
            if(bAd)
                LoadBnr(Integer.parseInt( Globalvar.GetPref(glb_facebookAd1.mActvity,"bnr")));
        }
        catch (Exception e){
            Log.d(TAG,"loadAd err:" + e.toString());
        }
        LoadfullAd();
    }
    /**
     * Type 1 puts a 50-dp-high banner in adView and type 2 a 90-dp-high one in adView2, and any
     * other type loads nothing. Both types need show_fc "1". The local listener records each
     * result in bnr_fail.
     */
    public static void LoadBnr(int bnr_typ) {


        LinearLayout adContainer = mActvity.findViewById(R.id.banner_container);
        bnr_fail = false;

        Log.d(TAG, "AdView LoadBnr : " + bnr_typ) ;
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "LoadBnr onError: " + adError.getErrorMessage()) ;
                bnr_fail = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "LoadBnr onAdLoaded: ") ;
                bnr_fail = false;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // Returns before touching the container. A show_fc other than "0" or "1" passes this check
        // but matches neither branch below.
        if(AdUtil.show_fc.equalsIgnoreCase("0")){
            return;
        }
        try {
            if ((bnr_typ == 1)&&AdUtil.show_fc.equalsIgnoreCase("1")) {
                // The banner this one replaces is destroyed, not only removed from the container.
                if (adView != null) adView.destroy();
                adView = new AdView(mActvity, bnr_ad_id, AdSize.BANNER_HEIGHT_50);
                // Clearing the container first leaves only the newest banner shown, whichever type
                // it is.
                adContainer.removeAllViews();

                adContainer.addView(adView);

                // Request an ad
                adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());

            }
            if ((bnr_typ == 2)&&AdUtil.show_fc.equalsIgnoreCase("1")) {
                if (adView2 != null) adView2.destroy();
                adView2 = new AdView(mActvity, bnr_ad_id, AdSize.BANNER_HEIGHT_90);
                adContainer.removeAllViews();

                adContainer.addView(adView2);

                adView2.loadAd(adView2.buildLoadAdConfig().withAdListener(adListener).build());
            }

        }catch (Exception e){
            Log.e(TAG,"IntiBnr err:" + e.toString());
        }
    }

    public static void LoadfullAd() {
        // Cleared before the request, so full_rdy turns true only when this load's onAdLoaded
        // arrives. It stays false when show_fc is "0".
        full_rdy = false;
        try {
            Log.d(TAG,"LoadfullAd ad1:" + AdUtil.show_fc);
            // Add the ad listener

            if (!AdUtil.show_fc.equalsIgnoreCase("0")) {
                interstitialAd.loadAd(
                        interstitialAd.buildLoadAdConfig()
                                .withAdListener(interstitialAdListener)
                                .build());
            }
        } catch (Exception e) {
            Log.d(TAG,"LoadfullAd err:" + e.toString());
        }
    }
    public static void ShowAd(){
        // Clearing full_rdy marks this load as used, and it turns true again only after another
        // LoadfullAd completes. onInterstitialDisplayed then sets full_shown.
        full_rdy = false;
        interstitialAd.show();
    }
}
