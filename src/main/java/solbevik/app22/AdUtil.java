/*
 * Runs a repeating countdown that shows full-screen ads from two holders, glb_facebookAd1 and
 * glb_admobAd. Initi must run first: it stores the activity in mAct, reads preferences ad1 and
 * ad2, initialises both holders and starts the timer. When a timer finishes and
 * MainActivity.active is true, ShowFullAd shows at most one ready ad, requests loads and starts
 * the next timer; when active is false, no new timer is started here. Each finish also calls
 * glb_anim.load_rnd_bck and, when glb_anim.mnth_passed is true, MainActivity.Start_Get_Images.
 */
package solbevik.app22;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

public class AdUtil {

    public static String admb_fc = "2";

    public static String show_fc = "1";
    public static String show_admob = "1";
    public static String admob_fc_bnr = "2";

    private static String TAG = "AdUtil_ad_";

    static MainActivity mAct;
    private static  CountDownTimer ad_Timer;
    /**
     * Multiplier for the timer period (value times 55000 ms); it stays 5 until the ad_tmr
     * preference holds a positive integer.
     */
    private static int ad_tmr_intrv = 5; // default
    /**
     * Step counter cycling 1, 2, 3; because it starts at 2, the first loadBnrLoop call loads
     * nothing.
     */
    private static int  bnr_no = 2;

    public static void Initi(MainActivity activity) {
        mAct = activity;
        show_fc = Globalvar.GetPref(mAct, "ad1");
        show_admob = Globalvar.GetPref(mAct, "ad2");
        Log.d(TAG, "GetPref admb_fc:" + admob_fc_bnr + "," + show_fc + "," + show_admob);
        glb_admobAd.IntAdmob(mAct,true);
       glb_facebookAd1.IntFacebook(mAct,false);

        start_adFull_Timer(mAct);

    }

    private static void Load_Interstitial_Ads(){
        Log.d(TAG, "Load_Interstitial_Ads: ");
        if(!glb_admobAd.full_rdy) glb_admobAd.LoadfullAd();
        if(!glb_facebookAd1.full_rdy)glb_facebookAd1.LoadfullAd();


    }
    private static Boolean fullAdShown(){
        return(glb_admobAd.full_shown||glb_facebookAd1.full_shown);
    }
    /**
     * Shows at most one interstitial, and none while either holder reports one shown;
     * glb_facebookAd1 is tried before glb_admobAd.
     */
    private static  void ShowAdLoop(){
        Log.d(TAG, "ShowAdLoop:glb_admobAd1.full_shown: "+glb_admobAd.full_shown+" ,glb_facebookAd1.full_shown: "+glb_facebookAd1.full_shown);
        if (!fullAdShown()) {
            if (glb_facebookAd1.full_rdy) {

                glb_facebookAd1.ShowAd();
            }
            else if (glb_admobAd.full_rdy) {
                glb_admobAd.showInterstitial();
            }

        }


    }



   private static  Boolean BnrFail(){
        return ((glb_admobAd.bnr_fail == true) && (glb_facebookAd1.bnr_fail == true));
   }

   /**
    * Each call acts on the current step and then advances, wrapping from 3 to 1. Step 1 loads a
    * glb_facebookAd1 banner; step 3 loads a glb_admobAd banner only if glb_facebookAd1 reports
    * bnr_fail.
    */
   private static void loadBnrLoop(){
       Log.d(TAG, "loadBnrLoop bnr_no: "+bnr_no);
        if ((bnr_no==1 )){
            glb_facebookAd1.LoadBnr(1);
        }


       if((bnr_no == 3) && (glb_facebookAd1.bnr_fail==true)){  // if facebook failed, show admob
           glb_admobAd.loadBnr(1,mAct);
       }
       bnr_no++;
       if(bnr_no>=4)bnr_no=1;
   }



    public static void ShowFullAd(Context cx){
        Log.d(TAG, "ShowFullAd: active ");

        // Showing comes before loading so an ad that is ready now is used; the loads then skip any
        // holder still reporting ready.
        ShowAdLoop();
        Load_Interstitial_Ads();
        start_adFull_Timer(cx);
    }

    private static  void read_ad_timer_interval(Context cx){
        String tmr_pref=Globalvar.GetPref(cx,"ad_tmr");
        Log.d(TAG, "read_ad_timer_interval: Pref ad_tmr:"+tmr_pref);
        // An empty, non-numeric or non-positive value leaves ad_tmr_intrv unchanged; "3" gives 3
        // and a 165000 ms period.
        if (!tmr_pref.equalsIgnoreCase("")){
            try{
                int n = Integer.parseInt(tmr_pref);
                if (n > 0)ad_tmr_intrv=n;
            }
            catch(Exception e){Log.e(TAG,"ad_tmr_intrv = Integer.parseInt(ss):"+e.toString());}
        }

    }
    public static void start_adFull_Timer(final Context cx)
    {

        // Cancelling first keeps a single timer running, since both Initi and ShowFullAd start
        // one.
        cancel_ad_Timer();
        read_ad_timer_interval(cx);
        final int tm_slice = 18000;
        // The product is computed in int and then widened; the default 5 gives 275000 ms, with
        // onTick logging every 18000 ms.
        final long period = ad_tmr_intrv * 55000;
        Log.d(TAG, "start_ad_Timer ad_tmr_intrv: "+ad_tmr_intrv+" ,tm_slice: "+tm_slice);
        ad_Timer = new CountDownTimer(period, tm_slice) {
            public void onTick(long millisUntilFinished) {

                Log.d(TAG, "onTick millisUntilFinished: " + millisUntilFinished +
                        ",active:" + MainActivity.active);

            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish: "+MainActivity.active);

                if(MainActivity.active){
                    ShowFullAd(cx);
                }
                // load a random background image
                glb_anim.load_rnd_bck();

               if(glb_anim.mnth_passed(mAct)){
                   MainActivity.Start_Get_Images();
               }

            }
        };
        ad_Timer.start();

    }
    private static void cancel_ad_Timer(){
        if (ad_Timer != null){
            ad_Timer.cancel();
        }
    }
}
