/*
 * Picks random backgrounds for MainActivity's top layout, tracks whether a month has passed since
 * a stored date, builds random index strings and loads images from URLs. It also holds two small
 * background tasks that end by sending handler messages to MainActivity. IntAnim must run first:
 * it stores the activity used by load_rnd_bck and CopyBckImgFilesTask, and it fills the first ten
 * slots of imgBck_Array, which load_rnd_bck uses when an image file is missing. mnth_passed and
 * CopyBckImgFilesTask both read and write the dt_ins preference in different forms: MMdd from
 * mnth_passed, and the two-digit minute from the task.
 */
package solbevik.app22;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class glb_anim
{
    private static String TAG="anm_";

    public static boolean full_rdy = false;

    private static MainActivity mActivity;

    /**
     * IntAnim fills only indices 0 to 9, and load_rnd_bck draws only from those ten.
     */
    static int[] imgBck_Array = new int[20]; //background drawable resources

    public glb_anim()
    {
    }

    public static void IntAnim(MainActivity actv)
    {
        try
        {
            mActivity = actv;

            imgBck_Array[0] = R.drawable.rd_bck1;
            imgBck_Array[1] = R.drawable.rd_bck2;
            imgBck_Array[2] = R.drawable.rd_bck3;
            imgBck_Array[3] = R.drawable.rd_bck4;
            imgBck_Array[4] = R.drawable.rd_bck5;
            imgBck_Array[5] = R.drawable.rd_bck6;
            imgBck_Array[6] = R.drawable.rd_bck7;
            imgBck_Array[7] = R.drawable.rd_bck8;
            imgBck_Array[8] = R.drawable.rd_bck9;
            imgBck_Array[9] = R.drawable.rd_bck10;

        }
        catch (Exception e) {Log.e(TAG, e.toString());}
    }

    //========================================================
    public static boolean mnth_passed(MainActivity actv)
{
    // Returns true, and stores today as MMdd in dt_ins, when a month is judged to have passed
    // since the stored date or when the stored value is shorter than four characters.
    SimpleDateFormat sdf_mth = new SimpleDateFormat("MM");
    SimpleDateFormat sdf_day = new SimpleDateFormat("dd");
    String dt_mth = sdf_mth.format(new Date());
    String df_day = sdf_day.format(new Date());
    Boolean res=false;
    try
    {
        int dd_int = Integer.parseInt(df_day);
        Log.d(TAG, "mnth_passed: dt_mth+df_day :" + dt_mth + df_day);
        //compare month
        {
            String dt_p = Globalvar.GetPref(actv, "dt_ins");
            Log.d(TAG, "mnth_passed: dt_p Pref :" + dt_p);
            // A value this short counts as passed, so the first call stores today. The two-digit
            // minute that CopyBckImgFilesTask writes also falls here.
            if (dt_p.length() < 4)res = true;
            else
            {
                // The stored value is read as the month in its first two characters and the day in
                // the next two, the MMdd form written below.
                String dd_s = dt_p.substring(2, 4);
                Log.d(TAG, "mnth_passed: dd_s:" + dd_s + "," + dt_p);
                int dd_s_int = Integer.parseInt(dd_s);
                String mt_p = dt_p.substring(0, 2);
                Log.d(TAG, "mnth_passed: mt_p:" + mt_p);
                // Months from the stored month to this one: one month has passed on a later day
                // of the next month, or on any day once two or more months lie between.
                int mths = (Integer.parseInt(dt_mth) - Integer.parseInt(mt_p) + 12) % 12;
                // For a stored 0315: on 0410 mths is 1 and 10 is not after 15, so the result is
                // false; on 0416 it is true; on 0501 mths is 2, so it is true. A stored 1220 with
                // today 0121 gives (1-12+12)%12 = 1, and 21 > 20, so true. The same month always
                // gives false.
                if (!mt_p.equalsIgnoreCase(dt_mth))
                {
                    if (dd_int > dd_s_int || mths > 1) res = true;
                }
            }
        }
    }
    catch(Exception e){Log.e(TAG, "mnth_passed err :" + e.toString());}
    Log.d(TAG, "mnth_passed:res :" + res);
    // Only a true result writes today's date, so the next month is counted from here. A parse
    // failure leaves res false and the old value in place.
    if(res)Globalvar.PutPref(actv,"dt_ins",dt_mth+df_day);
    return res;
}

    public static void load_rnd_bck()
    {
        Log.d(TAG, "load_rnd_bck");
        // rnd lies in [0,10), so img_no runs from 1 to 10 and names the files bck1.jpg to
        // bck10.jpg under files/images.
        double rnd = Math.random() * 10;
        int img_no = (int) rnd;
        img_no++;
        String img_bck = mActivity.getFilesDir() + "/images/bck"+(img_no)+".jpg";
        LinearLayout alllin = mActivity.findViewById(R.id.lintop);

        try
        {
            File imgFile = new File(img_bck);
            if (imgFile.exists())
            {
                Log.d(TAG, "imgFile SetVwBckFile img_bck:" + img_bck);
                SetVwBckFile(alllin, img_bck);
            }
            else
            {
                // A fresh draw from 0 to 9, independent of img_no, picks the packaged drawable.
                int rnd_ = (int) (Math.random() * 10);
                Log.d(TAG, "not exists() setBackgroundResource(imgBck) rnd_:" + rnd_);
                alllin.setBackgroundResource(imgBck_Array[rnd_]);
            }

        }catch(Exception e){Log.e(TAG, e.toString());}
    }

    /**
     * Sets the view's background from an image file, and does nothing when the file is absent.
     */
    private static void SetVwBckFile(View mIV,String image_path)
    {
        File imgFile = new File(image_path);
        try
        {
            if (imgFile.exists())
                mIV.setBackground(Drawable.createFromPath(imgFile.getAbsolutePath()));
        } catch (Exception e) {Log.e("SetImgFile", "" + e.toString());}
    }

    //------------------------------------------------------------------
    public static String GetRnd10item()
    {
        // Builds a string of ten distinct numbers from 0 to 19 in random order, each preceded by
        // an underscore, for example _7_0_13_2_19_4_11_8_5_16.
        String itm = "";
        try
        {
            List<Integer> digits = new ArrayList<Integer>();
            for (int i = 0; i < 20; ++i) {
                digits.add(i);
            }
            // Shuffling the full list and taking its first ten items gives distinct values with no
            // repeats.
            Collections.shuffle(digits);
            for (int j = 0; j < 10; ++j)
            {
                itm =itm+ "_" + digits.get(j);
            }
            Log.d(TAG,"shufll: "+digits.toString());
            // The removal changes only the local list, which is logged; the result string is
            // already built.
            for (int j = 0; j < 10; ++j) { digits.remove(0); }
            Log.d(TAG, "remove: " + digits.toString());
            Log.d(TAG, "res: " + itm);
        }
        catch(Exception e){Log.d(TAG, e.toString());}
        return itm;
    }
 //-----------------------------------------------------------------------------------
    public static Drawable LoadImageFromWebOperations(String url)
    {
        try
        {
            // The cast throws if the URL's content is not an InputStream. Every failure, network
            // or cast, returns null, so callers must handle null.
            try (InputStream is = (InputStream) new URL(url).getContent()) {
                // The second argument is only a source name for the drawable.
                Drawable d = Drawable.createFromStream(is, "src name");
                return d;
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "LoadImageFromWebOperations:" + e.toString());
            return null;
        }
    }

 //============================================================================================================
 //============================================================================================================
public static class CopyBckImgFilesTask extends AsyncTask<String,Void,String>
 {
     int arg1 = 0;
     @Override
     protected void onPreExecute()
     {
         super.onPreExecute();
         Log.d(TAG + " CopyBckImgFilesTask : ", "onPreExecute");
     }
     @Override
     protected String doInBackground(String... params)
     {
         Log.e(TAG + " CopyBckImgFilesTask : ", "doInBackground");
         // ret is 0 on success and -1 after an exception; onPostExecute ignores it.
         String ret = "0";
         try
         {
             SimpleDateFormat sdf_min = new SimpleDateFormat("mm");
             String df_str = sdf_min.format(new Date());
             String dt_i = Globalvar.GetPref(mActivity, "dt_ins");
             Log.d(TAG + "_CopyBckImgFilesTask2:" + dt_i, df_str);
             // On a run with an empty dt_ins, it stores the current minute and sets dt_ins_b to 0.
             // On later runs, only dt_ins_b changes, to 1.
             if (dt_i.equalsIgnoreCase(""))
             {
                 Globalvar.PutPref(mActivity, "dt_ins", df_str);
                 Globalvar.PutPref(mActivity, "dt_ins_b", "0");
             }
             else
             {
                 Globalvar.PutPref(mActivity, "dt_ins_b", "1");
             }
         }
         catch (Exception e){Log.e(TAG + " CopyBckImgFilesTask", "" + e.toString());ret="-1";}
         return ret;
     }
     //--------------------------------------------------------------------------------------
     @Override
     protected void onPostExecute(String result)
     {
         // Sends message 73000 through MainActivity's static sender, whatever ret is.
         MainActivity.Snd_mHandlerMsg(73000, 0, 0);
     }
     //--------------------------------------------------------------------------------------
 }

 //---------------------------------------------------------------------------------------------
public static class LoadWebImage extends AsyncTask<String,Void,String>
{
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        Log.d(TAG + " LoadWebImage : ", "onPreExecute");
    }
    @Override
    protected String doInBackground(String... params)
    {
        Log.e(TAG + " LoadWebImage : ", "doInBackground");
        String ret = "";
        try
        {
            // rnd_pic1 falls in 0 to 59 and rnd_pic2 in 0 to 109. Both are only logged, and ret
            // stays empty.
            double rnd    = Math. random()*6*10;
            int    rnd_pic1   = (int)rnd;

            rnd    = Math. random()*11*10;
            int    rnd_pic2 = (int)rnd;

            Log.e(TAG + " LoadWebImage : ", "rnd_pic1:" + rnd_pic1+",rnd_pic2:"+rnd_pic2);
        }
        catch(Exception e){Log.e(TAG + " LoadWebImage", "" + e.toString());}

        return ret;
    }

    //--------------------------------------------------------------------------------------
    @Override
    protected void onPostExecute(String result)
    {
        // Sends 71000 once the background step ends; nothing from doInBackground goes with it.
        MainActivity.Snd_mHandlerMsg(71000,0,0);

    }
    //--------------------------------------------------------------------------------------
}


    //-------------------------------------------------------------------------------------
}// end glb anim
