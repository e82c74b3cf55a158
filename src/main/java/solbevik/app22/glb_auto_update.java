/*
 * Checks, a few seconds after startup, whether the store lists a newer version of the app and, if
 * so, asks the user whether to open the store page. Int saves the activity in a static field and
 * posts ChkUpdate on a Handler. ChkUpdate reads the installed version name and the "update_c"
 * preference, then starts ForceUpdateAsync. That task fetches the store page off the main thread
 * and extracts a version with two regex passes in getPlayStoreAppVersion and getAppVersion. Back
 * on the main thread, onPostExecute compares the two versions, updates the counter and may call
 * ConfrmUpdate. Every static method here reads mActvity, so Int must run first.
 */
package solbevik.app22;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class glb_auto_update {
    private static String TAG="auto_update";
    static MainActivity mActvity;
    /**
     * Must be called before ChkUpdate or ConfrmUpdate, because both read the static activity set
     * here. The Handler binds to the calling thread's looper, so a call from the main thread runs
     * ChkUpdate on that thread 3.2 seconds later.
     */
    public static void Int(MainActivity mActvity){
        glb_auto_update.mActvity = mActvity;
        Log.d(TAG, "Int");
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChkUpdate();
            }
        }, 3200);
  }
    public void call_getWeb(){
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String time1 = dateFormat.format(new Date());
        int yr = Integer.parseInt(time1.substring(0,4));
        int md = Integer.parseInt(time1.substring(4,8));
        Log.d("call_getWeb:",yr +",md:" +md);
          if(yr==2018&&md>=614&&md<=718) {
            Log.d("call_getWeb:","call asyncTask" );
        }
    }

    // Checks the Play Store for a newer version, at most until the check counter reaches 8.
    public static void ChkUpdate() {
        PackageManager manager = mActvity.getPackageManager();
        PackageInfo info = null;

        try {
            info = manager.getPackageInfo(mActvity.getPackageName(), 0);
            String currentVersion = info.versionName;
            // The "0" prefix lets an empty stored value parse as 0, while a stored "3" becomes
            // "03", which still parses as 3.
            int update_c = Integer.parseInt("0" + Globalvar.GetPref(mActvity,"update_c"));
            Log.d(TAG,"m:" + update_c + ",currentVersion:" + currentVersion);
            if(update_c<8) {
                // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of
                // queuing it behind them on the default serial executor.
                new ForceUpdateAsync(currentVersion, mActvity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }catch (PackageManager.NameNotFoundException e){
            Log.e(TAG,e.toString());
            e.printStackTrace();
        }

    }
    /**
     * currentVersion comes from the constructor, latestVersion is set in doInBackground on a
     * worker thread, and onPostExecute reads both on the main thread.
     */
    private static class ForceUpdateAsync extends AsyncTask<String, String, String> {
        private String latestVersion;
        private String currentVersion;
        private Context context;

        public ForceUpdateAsync(String currentVersion, Context context){
            this.currentVersion = currentVersion;
            this.context = context;
        }


        @Override
        protected String doInBackground(String... params) {
            // The page is requested in English, since the first pattern in getPlayStoreAppVersion
            // looks for the English "Current Version" label.
            String store_url =
                    "https://play.google.com/store/apps/details?id=" + context.getPackageName()
                    +"&hl=en";
            Log.d(TAG, "doInBackground: "+ store_url);

            // Null when the page could not be read or either pattern found no match.
            latestVersion = getPlayStoreAppVersion(store_url);
            try {
                Log.d(TAG, "---" + latestVersion);
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG,e.toString());
            }

            return latestVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            Log.d(TAG,currentVersion + "," + latestVersion);
            // When no version was found, or the two names are equal ignoring case, nothing happens
            // and the counter is not raised.
            if (latestVersion != null && (!currentVersion.equalsIgnoreCase(latestVersion))) {
                try {
                    // The versions are compared part by part, a missing part counting as 0, so
                    // "1.1" is newer than "1.0.4". v2 > v1 when the store's is newer. A
                    // non-numeric part throws here, before the counter is written, and the catch
                    // only logs it.
                    String[] cur = currentVersion.split("\\."), lat = latestVersion.split("\\.");
                    int v1 = 0, v2 = 0;
                    for (int i = 0; v1 == v2 && i < Math.max(cur.length, lat.length); i++) {
                        v1 = i < cur.length ? Integer.parseInt(cur[i]) : 0;
                        v2 = i < lat.length ? Integer.parseInt(lat[i]) : 0;
                    }
                    // The counter is raised only after every version part has parsed, so one
                    // successful comparison adds one.
                    int update_c = Integer.parseInt("0" + Globalvar.GetPref(mActvity,"update_c"));
                    update_c++;
                    Globalvar.PutPref(mActvity,"update_c","" + update_c);

                    Log.d(TAG,"v1,v2: " + v1 + "," + v2);
                    // With "1.2.3" installed and "1.3" in the store, i=0 gives 1 and 1, then i=1
                    // gives 2 and 3 and the loop stops, so v2 > v1 and the dialog is shown.
                    if (v2 > v1) {
                        Log.d(TAG, "v2 > v1");
                        ConfrmUpdate();
                    } else {
                        // When the store's version is not newer, the counter is set back to 1
                        // instead of keeping the increment. For example, "1.0" against "1.0.0"
                        // differs as text but compares 0 to 0 to the end.
                        Globalvar.PutPref(mActvity,"update_c","1");
                    }
                }catch (Exception ex){
                    Log.e("ForceUpdateAsync","onPostExecute:" + ex.toString());
                }
            }
            super.onPostExecute(onlineVersion);
        }
    }
    /**
     * Returns group 1 of the first match of patternString in inputString. It returns null when
     * nothing matches or when compiling or matching throws, for example on a null input.
     */
    private static String getAppVersion(String patternString, String inputString) {

        try {
            Pattern pattern = Pattern.compile(patternString);
            if (null == pattern) {
                return null;
            }
            Matcher matcher = pattern.matcher(inputString);
            if (null != matcher && matcher.find()) {
                return matcher.group(1);
            }
        } catch (Exception e) {
            Log.e(TAG,e.toString());
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Reads the whole page into one string without line breaks, so a pattern can span what were
     * separate lines. The first pattern takes the markup after the version label as its group 1.
     * The second pattern is run on that text, and its group 1 is returned.
     */
    private static String getPlayStoreAppVersion(String appUrlString) {

        final String currentVersionPattern = "<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>";
        final String currentVersionPattern2 = "htlgb\">([^<]*)</s";
        String playStoreAppVersion;
        String inputLine;
        final StringBuilder inputBuffer = new StringBuilder();
        URL url;

        try {
            url = new URL(appUrlString);
            URLConnection urlConn = url.openConnection();

            if (null == urlConn) {
                return null;
            }
            urlConn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
            // try-with-resources closes the reader, and with it the connection's stream, even when
            // reading throws. On an IOException the text read so far is still searched below.
            try (BufferedReader inReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()))) {
                while ((inputLine = inReader.readLine()) != null) {
                    inputBuffer.append(inputLine);
                }
            }
        } catch (IOException e) {
            Log.e(TAG,e.toString());
            e.printStackTrace();
        }
        playStoreAppVersion = getAppVersion(currentVersionPattern, inputBuffer.toString());

      // The second pattern is tried only on text the first one matched.
      if (playStoreAppVersion == null) {
           return null;
      }
       playStoreAppVersion = getAppVersion(currentVersionPattern2, playStoreAppVersion);
       return playStoreAppVersion;
    }
/**
 * Runs on the main thread from onPostExecute. Yes starts an ACTION_VIEW intent with a market: URI
 * for this package, and No only closes the dialog.
 */
private static void ConfrmUpdate(){
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    mActvity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActvity.getPackageName())));
                    break;

                case DialogInterface.BUTTON_NEGATIVE:

                    //No button clicked
                    break;
            }
        }
    };
    Log.d(TAG, "ConfrmUpdate");
    AlertDialog.Builder builder = new AlertDialog.Builder(mActvity);
    builder.setMessage(mActvity.getString(R.string.new_updt_msg)).setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener).show();
}
}
