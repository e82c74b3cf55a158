/*
 * Holds process-wide mutable state in public static fields, plus static helpers that activities
 * call with a Context and that otherwise work only on their arguments and a few of those fields.
 * One group walks a view tree recursively, either to set a font asset on every TextView or to
 * attach one click listener to clickable leaf views. Others check connectivity, open Play Store
 * pages or a share chooser, create and fill directories under the app's private files directory,
 * read and write string preferences, and show a one-button alert. Nothing here synchronizes access
 * to the static fields.
 */
package solbevik.app22;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Globalvar {
    public static Context cntx;
    public static int rd_no=6;
    public static int web_ad;
    public static Activity fa ;
    public static MediaController mc ;
    public static Boolean shwAd=false;
    public static Boolean to_day_ad=false;
    public static String pst_pg_id;
    public static int adCycle;
    public static int adNo;
    public static int rdy2ShwAd;
    public static int bnr_tm =10;
    public static int bnr_ad_no =1;
    public static int curBnrNo =1;
    public static int scrollx;
    public static int scrolly;

    public static int v3;
    public static int rdno;

    public static String svar1;
    public static String svar2;
    public static int ivar1;
    public static int ivar2;
    public static int ivar3;
    public static int ivar4;

    public static int btn_4ad_clk;
    public static  boolean NetOn;

    public static  String web_url;

    /**
     * Ten int slots, all zero until some caller writes them.
     */
    public static int[] myarray1 =new int[10];

    static int db_ver = 1;
    public static Boolean dbCrt=false;

    public static String DB_NAME = "ydev_app.db";

    public static  String wb_floder="wb_data";

    public static String myDbFileFullName ;

    /**
     * Log tag used by copyFile.
     */
    static String tag="Global";

    public static void overrideFonts(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup ) {
             ViewGroup vg = (ViewGroup) v;
                // Containers are never styled themselves; only their descendants are reached
                // through recursion.
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    // Each recursive call has its own try, so a failure on one child is logged
                    // there and the loop goes on to its siblings.
                    overrideFonts(context, child);
                }

            } else if (v instanceof TextView)
            {
                // A new Typeface is loaded from assets for every TextView found; a missing font
                // asset throws, which is caught below and leaves that view unchanged.
                Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ae_AlMateen.ttf");
                ((TextView) v).setTypeface(myTypeface);
            }
        } catch (Exception e) {
            Log.d("Globalvar overrideFonts", e.toString());
        }

    }


    public static  boolean isOnline(Context a) {
        ConnectivityManager connMgr = (ConnectivityManager)
                a.getSystemService(Activity.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo activeNetwork = connMgr
                .getActiveNetworkInfo();

        // Both branches below apply the same test, so the result is true exactly when an active
        // network exists and is connected or connecting, whatever the Wi-Fi state.
        boolean wifiEnabled = ((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        // Check Wifi
        if (!wifiEnabled) {
            // Check if wifi or mobile network is available or not. If any of them is
            // available or connected then it will return true, otherwise false;
            if (activeNetwork != null) {
                if (activeNetwork.isConnectedOrConnecting()) {
                       return true;
                } else {
                       return false;
                }
            } else {
                 return false;
            }

        } else {
            if (activeNetwork != null) {
                // connected to the internet
                if (activeNetwork.isConnectedOrConnecting()) {
                   return true;
                } else {
                 return false;
                }
            } else {
               return false;
            }
        }
    }

    public static void show_google_play_apps(Context c) {
        try {
            // The market: scheme needs a store app; without one ActivityNotFoundException selects
            // the web URL with the same publisher string, and that second start is not guarded.
            c.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + c.getString(R.string.s_cmp))));
        } catch (android.content.ActivityNotFoundException anfe)
        { c.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/developer?id="
                        + c.getString(R.string.s_cmp))));
        }
    }
    public static void share_ap(Context c){
        try{Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String sub =c.getString(R.string.app_name);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,sub );
            // For package name a.b the text becomes a newline followed by the store link ending in
            // id=a.b.
            String sPara1="\nhttp://play.google.com/store/apps/details?id=" + c.getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, sPara1);
            // Any exception, including no matching app, is swallowed, so the user sees nothing on
            // failure.
            c.startActivity(Intent.createChooser(sendIntent, "choose one"));
        }
        catch(Exception e)
        {}
    }

    public static void rate_app(Context c){
        // Same fallback pattern as show_google_play_apps, keyed on this app's package name.
        Uri uri = Uri.parse("market://details?id=" + c.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            c.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + c.getPackageName())));
        }
    }

    public static Boolean  MkDataDir(Context cntx, String MkDir) {
        Log.e("MkDataDir 1" , ""+MkDir);
        Boolean Stt1=true;
        // MkDir is relative to getFilesDir(), so "images" becomes files/images inside app-private
        // storage.
        File file = new File(cntx.getFilesDir().getPath(), MkDir);
        if(!file.exists()){
            try {
                Log.e("MkDataDir not exst" , ""+file.getAbsolutePath()+":"+file.exists());
                // mkdirs reports failure by returning false rather than throwing, and that value
                // is not used, so Stt1 turns false only when an exception escapes.
                file.mkdirs();
                Log.e("MkDataDir 2" , ""+file.getAbsolutePath()+":"+file.exists());
                Stt1=true;
            } catch (Exception e) {
                Log.e("MkDataDir Error", e.toString() + "  : " + MkDir );
                Stt1=false;
            }
        }else Log.e("MkDirExtrnl Exxit ", "  : " + MkDir );
        // An existing directory also yields true.
        return Stt1;
    }

    public static String CreateDbDir(MainActivity ma) {
        Log.i("getAppShortNm Start", "==== ");
        // Returns the package name held in MainActivity unchanged; the three MkDataDir results are
        // ignored.
        String  shrt_app_nm  =MainActivity.pckg_nm;

        MkDataDir(ma, "images");
        MkDataDir(ma, "temp");
        // wb_floder is "wb_data", giving files/wb_data alongside images and temp.
        MkDataDir(ma, wb_floder);
        return shrt_app_nm;
    }

    private static void copyFile(Context ct,String filename,String pth) {
        AssetManager assetManager = ct.getAssets();
        InputStream in = null;
        OutputStream out = null;
        String newFileName =null;
         try {
            Log.i(tag, "copyFile() "+filename);
            in = assetManager.open(filename);
            // ".jpg" assets are written without that extension
            if (filename.endsWith(".jpg"))
             newFileName = pth + filename.substring(0, filename.length()-4);
            else
             newFileName = pth + filename;
            // Any existing file at that path is overwritten.
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
           // Copies in 1024-byte chunks until read returns -1 at end of asset.
           while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            // If assetManager.open threw, newFileName is still null and logs as "null".
            Log.e(tag, "Exception in copyFile() of "+newFileName);
            Log.e(tag, "Exception in copyFile() "+e.toString());
            }

    }


  public static void CopyFromTmp2Images(Context cntx,String in, String out) throws IOException {
        File fsrc = new File(in);
        File fdest = new File(out);
        InputStream inStream = null;
        OutputStream outStream = null;
        // Opened before any try, so a missing source throws FileNotFoundException at once and
        // nothing is deleted.
        inStream = new FileInputStream(fsrc);

        try {
            outStream = new FileOutputStream(fdest);

            try {
                byte[] buffer = new byte[1024];

                int length;
                //copy the file content in bytes
                while ((length = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, length);
                }

            } finally {
                // Inner finally closes the output even when a write fails, before the outer
                // finally runs.
                outStream.close();
            }

        } finally {
            inStream.close();
            // Runs in finally, so once the source has opened it is deleted even if creating or
            // writing the destination threw; the call acts as a move.
            fsrc.delete();
        }

    }


    public static void SetChildrenClickLstner(final View.OnClickListener cl, ViewGroup vg) {
         for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            // Groups recurse and never receive the listener themselves; only leaf views do.
            if (child instanceof ViewGroup) {
                 SetChildrenClickLstner(cl, (ViewGroup) child);
             } else if (child != null) {
                // Clickability is checked at call time, so a view made clickable later keeps no
                // listener.
                if (child.isClickable())
                {    child.setOnClickListener(cl);}
            }
        }

    }

    //***********   Prefernce    **********
    public static String GetPref(Context c  ,String vnm){
        // Preferences file is named after the package and is private to the app.
        SharedPreferences prefs = c.getSharedPreferences(c.getPackageName(),Context.MODE_PRIVATE);
        // A missing key returns "", so callers cannot tell an unset key from one stored as empty.
        String value=prefs .getString(vnm, "");
        return value;

    }
    public static void PutPref(Context c  ,String vnm ,String vl){
        SharedPreferences prefs = c.getSharedPreferences(c.getPackageName() , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(vnm, vl);
        // commit writes to disk synchronously on the calling thread; its boolean result is
        // ignored.
        editor.commit();
    }

    //******** Message

    public static void showMessage(Context c ,String ttl, String msg) {
        android.app.AlertDialog alert = new android.app.AlertDialog.Builder(c).create();
        alert.setTitle(ttl);alert.setMessage(msg);
        // The empty listener still closes the dialog, since alert buttons dismiss it after
        // onClick.
        alert.setButton(android.app.AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.setIcon(R.drawable.get_info);
        // c must be able to host a window, such as an Activity, for show to succeed.
        alert.show();

    }
}
