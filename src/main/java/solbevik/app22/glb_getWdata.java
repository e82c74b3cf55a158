/*
 * Fetches blog posts over HTTPS with Jsoup on background tasks, collects the lines between marker
 * lines in each post body, and turns them into app data: a library list file, per-page detail
 * files, cached HTML in MainActivity.sHtml, or preference entries. call_getWeb picks the URL and
 * element id by type number, takes that type's busy slot in b_typ and starts a GetBlogData task.
 * The task's onPostExecute frees the slot and reports to MainActivity.Snd_mHandlerMsg with what
 * 7000, arg1 as the result and arg2 as the type. Each post's date header and published text form a
 * version string; types 3, 4 and 5 compare it with a stored preference and skip rewriting when it
 * matches. mCx is set by call_getWeb, so the tasks and the file helpers that use it depend on a
 * prior call.
 */
package solbevik.app22;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class glb_getWdata {

    /**
     * Reloaded from the "libver" preference on every call_getWeb and compared by type-2 tasks with
     * the fetched version string.
     */
    static String libver_old="";
    public static String dtl_pst_id = "";

    /**
     * Each task resets this to an empty array; no method in this class fills it.
     */
    public static String[] gmWebBlogData;

    public static String sel_lib_nm="";
    public static String sel_dtl_nm="";
    public static String sel_dtl_url="";
    static boolean bOnline = false;
    static Context mCx;
    static String TAG = "GetBlogData";

    /**
     * Busy slots indexed by type number, so type_id must be 0..9: the log line in call_getWeb
     * already reads b_typ[type_id] and a larger value throws ArrayIndexOutOfBoundsException.
     */
    public static boolean[] b_typ = {false,false,false,false,false,false,false,false,false,false};

    /**
     * Set true when a type-2 task finishes without an exception and false when it fails.
     */
    public static boolean rd_lib_lst = false;
    /**
     * The tasks declare their own local of this name, so no method in this class assigns this
     * field and it keeps "0"; it is only logged.
     */
    public static String new_pst_date="0";
    /**
     * Type 2 uses the fixed library-list URL and element id, types 3 to 6 use the caller's url and
     * tag_nm, and type 1 starts two tasks. Types 0 and 7 to 9 keep empty strings, so their task
     * fails in Jsoup.connect and reports -1. Example: type 4 while offline sends (7000, -2, 4) and
     * starts nothing.
     */
    public static void call_getWeb(Context sMainActivity, int type_id, String url, String tag_nm) {
        String url_ = "";
        String tag_nm_ = "";
        mCx = sMainActivity;
        bOnline = Globalvar.isOnline(mCx);
        libver_old = Globalvar.GetPref(mCx, "libver");

        if (type_id == 2) {
            url_ = "https://blog-one.example/2019/08/lib-list.html";
            tag_nm_ = "post-body-5771370297137646392";
        }
        if (type_id == 3 || type_id == 4 ||  type_id == 5  ||  type_id == 6) {
            url_ = url;
            tag_nm_ = tag_nm;
        }
        Log.d("GetBlogData", "typ:" + type_id +","+new_pst_date+",buzzy:"+b_typ[type_id]);

        // A request is skipped, and the handler gets 7000 with -2, when its type is already
        // running or the device is offline. Type 1 runs as types 2 and 5, so their slots decide.
        boolean busy = (type_id == 1) ? (b_typ[2] || b_typ[5]) : b_typ[type_id];
        if (!busy && bOnline) {
            if (type_id == 1) {
                // type 1 loads both the library list (type 2) and the config post (type 5)
                Log.d("GetBlogData","Start typ=5.. :"+TAG);
                Log.d("GetBlogData", "Start.. :" + type_id);
                // The slots are taken here, before the tasks run, so a second call finds them busy.
                b_typ[2] = b_typ[5] = true;
                // The third argument is the type as text; doInBackground parses it back. The
                // type-5 task gets an empty tag because type 5 selects its body by itemprop, not
                // by id.
                new GetBlogData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://blog-one.example/2019/08/lib-list.html", "post-body-5771370297137646392", "2");
                Log.d("GetBlogData", "Start2.. :" + type_id);
                new GetBlogData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://blog-two.example/2019/09/config.html", "", "5");
            } else {
                Log.d("GetBlogData", "Start.. :" + type_id);
                b_typ[type_id] = true;
                // Appending "" turns the type into the string that doInBackground reads with
                // Integer.parseInt.
                new GetBlogData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url_, tag_nm_, type_id + "");
            }
        } else {
            Log.d("GetBlogData", "typ:" + type_id+",,not online or buzyy :"+b_typ[type_id]);
            MainActivity.Snd_mHandlerMsg(7000,-2,type_id);
        }
    }





    public static void convertUrl(Elements element,String myDomain){
        for(Element e : element.select("img")){
            Log.d(TAG," e.attr(src) : "+e.attr("src"));
            String val = e.attr("src");
            // lastIndexOf returns -1 when src has no '/', so the whole src is kept. Example:
            // "a/b/pic.png" gives "pic.png", and src becomes the fixed host followed by "pic.png".
            String temp = val.substring(val.lastIndexOf('/') + 1, val.length());
            e.attr("src","http://HERE_IS_MY_DOMAIN.com/"+temp);
            Log.d(TAG," e.attr(src) : "+e.attr("src"));
        }


    }
    /**
     * Takes url, element id and type as params. The string it returns is always empty; the outcome
     * travels to onPostExecute in the result field, 1 on success and -1 on any exception.
     */
    private static class GetBlogData extends AsyncTask<String, Void, String> {
        int qsTyp = 0;

        int dd=0;
        int typ = 0;
        int result = 0;
        int err_ = 0;
        String d_tag = "GetBlogData";

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(d_tag, "onPreExecute: ");
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(d_tag, "doInBackground: " + Arrays.toString(params));
            // call_getWeb has already taken this type's slot before starting the task.
            typ = Integer.parseInt(params[2]);
            // Updates the security provider through Google Play services before connecting; its
            // failures are only logged and the fetch goes on.
            initializeSSLContext(mCx);
            result = 1;
            String url = params[0];
            // Each task keeps its own post date: type 1 runs two tasks at once.
            String new_pst_date;
            Document doc = null;
            try {
                Log.d(d_tag, "Jsoup : " + url+",typ="+params[2]);
                // maxBodySize(0) lifts Jsoup's body size limit, and the timeout is 90 seconds.
                doc = Jsoup.connect(url)
                        .header("Accept-Encoding", "gzip, deflate")
                        .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0")
                        .maxBodySize(0)
                        .timeout(90000)
                        .get();
                // Version string is the first date-header text plus "_" plus the first published
                // text, with all whitespace removed, e.g. "A B" and "C D" give "AB_CD". If either
                // class is absent, first() returns null, the NullPointerException is caught and
                // the task reports -1.
                new_pst_date = doc.getElementsByClass("date-header").first().text().trim();
                Elements published= doc.getElementsByClass("published");
                new_pst_date += "_"+published.first().text().trim();
                new_pst_date = new_pst_date.replaceAll("\\s","");
                Log.d(d_tag, "new_pst_date : "+new_pst_date+",typ="+params[2]);

                Elements eldiv ;

                // Types 3, 5 and 6 read the post body by its itemprop attribute; 2 and 4 select
                // the div whose id is params[1]. Type 1 never arrives here, as call_getWeb splits
                // it into 2 and 5.
                if (typ==1 || typ==6 || typ==3 || typ==5) {
                    eldiv = doc.select("div[itemprop=description articleBody]");
                }else{
                    eldiv = doc.select("div#"+params[1]);
                }


                // Converting to plain text lets the body be split into lines; with no matching
                // div, first() is null and the task reports -1.
                String str_tmp = Html.fromHtml(eldiv.first().html()).toString();


                String[] arrStr2 = str_tmp.split("\n");
                gmWebBlogData = new String[]{};
                ArrayList<String> Alst = new ArrayList<String>();
                ArrayList<String> gmSubItem = new ArrayList<String>();
                Boolean bS = false;
                Boolean bS1 = false;
                // collect the non-empty lines between [s]..[e] and [s1]..[e1] markers
                for (int i = 0; i < arrStr2.length; i++) {
                    if(arrStr2[i].trim().equalsIgnoreCase("[e]")){bS=false;}
                    if(bS==true && !arrStr2[i].trim().equalsIgnoreCase("")) {
                        Alst.add(arrStr2[i]);
                    }
                    if(arrStr2[i].trim().equalsIgnoreCase("[s]")){bS=true;}

                    if(arrStr2[i].trim().equalsIgnoreCase("[e1]")){bS1=false;}
                    if(bS1==true && !arrStr2[i].trim().equalsIgnoreCase("")) {
                        gmSubItem.add(arrStr2[i]);
                    }
                    if(arrStr2[i].trim().equalsIgnoreCase("[s1]")){bS1=true;}
                }
                // Type 6 only hands the body's raw HTML to MainActivity.sHtml, with no caching.
                if(params[2].equalsIgnoreCase("6")){
                    MainActivity.sHtml = eldiv.first().html();
                    Log.d(d_tag, "urls[2] : "+params[2]+", ");
                }
                  if(params[2].equalsIgnoreCase("2")){
                    Log.d(d_tag, "libver_old : "+libver_old+","+new_pst_date);
                    String path = mCx.getFilesDir()+ "/" + params[1]+".txt";
                    File f1= new File(path);
                    // The stored "libver" is replaced when the fetched version differs or the file
                    // named after the element id is missing.
                    if (!("" + new_pst_date).equalsIgnoreCase(libver_old.trim())  || !f1.exists()){
                        Globalvar.PutPref(mCx, "libver", new_pst_date);
                        chk_new_lib_data(Alst);
                    }
                    chk_new_lib_data(Alst);

                }
                  if(params[2].equalsIgnoreCase("3")){
                    // Type 3 keeps a version per page under the preference key params[1] and
                    // writes its rows to params[1].txt.
                    String pg_date = Globalvar.GetPref(mCx, params[1]);

                    String path = mCx.getFilesDir()+ "/" + params[1]+".txt";
                    File f1= new File(path);

                    if (!("" + new_pst_date).equalsIgnoreCase(pg_date.trim())  || !f1.exists()){
                        Globalvar.PutPref(mCx, params[1], new_pst_date);
                        Log.d(d_tag, "chk_new_item_dtl: "+Alst.size());
                        chk_new_item_dtl(params[1],Alst);
                    }
                }
                if(params[2].equalsIgnoreCase("4")){

                    // sHtml is set from the fetched HTML first, then either saved to params[1].txt
                    // or replaced by the file's content. If the version matches but the file was
                    // missing, the first block writes it and the second then sees it exist, so
                    // sHtml becomes the file content with the viewport head from ReadTxt.
                    MainActivity.sHtml = eldiv.first().html();
                    String pg_date = Globalvar.GetPref(mCx, params[1]);

                    Log.d(d_tag, "date pg_date : "+pg_date);
                    Log.d(d_tag, "date new_pst_date : "+new_pst_date);

                    String path = mCx.getFilesDir()+ "/" + params[1]+".txt";
                    File f1= new File(path);

                    if (!("" + new_pst_date).equalsIgnoreCase(pg_date.trim())  || !f1.exists()){
                        Globalvar.PutPref(mCx, params[1], new_pst_date);
                        Log.d(d_tag, "save to textfile ");
                        WriteTxt(mCx,params[1]+".txt",MainActivity.sHtml);
                    }

                    if (("" + new_pst_date).equalsIgnoreCase(pg_date.trim()) && f1.exists()){
                        Log.d(d_tag, "load text from file ");
                        MainActivity.sHtml = ReadTxt(mCx,params[1]+".txt");
                    }

                }

                if(params[2].equalsIgnoreCase("5")){
                    // Type 5 checks only the stored "cfg_ver", not any file; on a change the [s]
                    // block becomes key/value preferences and the [s1] block becomes submenu
                    // preferences.
                    String cfg_ver = Globalvar.GetPref(mCx, "cfg_ver");
                    Log.d(d_tag, "cfg_ver :"+cfg_ver+",typ="+params[2]);
                    if (!("" + new_pst_date).equalsIgnoreCase(cfg_ver.trim())){
                        Globalvar.PutPref(mCx, "cfg_ver", new_pst_date);
                        save_cfg(Alst);
                        save_cfg2(gmSubItem);
                    }
                }
                if(typ==2) {rd_lib_lst =true;}
            } catch (Exception e1) {
                if(typ==2) {rd_lib_lst =false;}
                result = -1;
                Log.e(d_tag, "err2:" + e1.toString());
            }
            return "";
        }


        @Override
        protected void onPostExecute(String result_) {
            // Runs on the main thread after doInBackground, success or failure; the two type-1
            // tasks each free their own slot, 2 or 5.
            b_typ[typ] = false;

            Log.d(d_tag, " onPostExecute:arg1,arg2:"+result+","+typ);
            try {
                // arg1 is 1 or -1 here; the -2 case is sent from call_getWeb without a task.
                MainActivity.Snd_mHandlerMsg(7000,result,typ);

            } catch (Exception e) {
                Log.e(d_tag, "" + e.toString());
            }
        }

    }

    /**
     * Only lines containing "lib_ver" produce output, a log of the shared new_pst_date; "menu" and
     * "rdurl" lines do nothing.
     */
    private static void chk_new_cfg_data(ArrayList<String> Alst_) {
        for (int i=0; i<Alst_.size();i++) {
            if(Alst_.get(i).contains("lib_ver")){
                Log.d(TAG,"new_pst_date : "+new_pst_date);

            }
            if(Alst_.get(i).contains("menu")){
            }
            if(Alst_.get(i).contains("rdurl")){
            }

        }

    }
    /**
     * Each line needs at least five "::" fields; field 0 is dropped and fields 1 to 4 are kept
     * trimmed, e.g. "a::b::c::d::e" gives "b::c::d::e". Shorter lines throw, are logged and
     * skipped. lib_list.txt is overwritten each time, with an empty file for an empty list.
     */
    private static void chk_new_lib_data(ArrayList<String> Alst_) {
        Log.d(TAG, "chk_new_lib_data gmWeb.size(): " + Alst_.size());
        String outTxt = "";

        for (int i = 0; i < Alst_.size(); i++) {
            try {
                String[] Arr = Alst_.get(i).split("::");
                outTxt += Arr[1].trim()+"::"+Arr[2].trim()+"::"+Arr[3].trim()+"::"+Arr[4].trim()+"\n";
            } catch (Exception s) {
                Log.e(TAG, "chk_new_lib_data err: " + s.toString());
            }

         }
        WriteTxt(mCx,"lib_list.txt",outTxt);

    }

    /**
     * Like chk_new_lib_data but keeps fields 0 to 3, so four "::" fields suffice, e.g.
     * "a::b::c::d" stays "a::b::c::d"; the output goes to pStr.txt.
     */
    private static void chk_new_item_dtl(String pStr,ArrayList<String> Alst_) {
        Log.d(TAG, "chk_new_item_dtl gmWeb.size(): " + Alst_.size());
        String outTxt = "";

        for (int i = 0; i < Alst_.size(); i++) {
            Log.d(TAG, "i : " + i + ", " + Alst_.get(i));
            try {
                String[] Arr = Alst_.get(i).split("::");
                outTxt += Arr[0].trim()+"::"+Arr[1].trim()+"::"+Arr[2].trim()+"::"+Arr[3].trim()+"\n";
            } catch (Exception s) {
               Log.e(TAG, "chk_new_lib_data err: " + s.toString());
            }

         }
        WriteTxt(mCx,pStr+".txt",outTxt);

    }

    /**
     * Each "key::value" line becomes a preference; fields after the second are ignored, and a line
     * without "::" throws on Arr[1] and is skipped.
     */
    private static void save_cfg(ArrayList<String> Alst_) {
        Log.d(TAG, "save_cfg gmWeb.size(): " + Alst_.size());

        for (int i = 0; i < Alst_.size(); i++) {
             try {
                 Log.d(TAG, "i : " + i + ", " + Alst_.get(i));
                 String[] Arr = Alst_.get(i).split("::");
                Globalvar.PutPref(mCx,Arr[0].trim(),Arr[1].trim());
            } catch (Exception s) {
               Log.e(TAG, "save_cfg err: " + s.toString());
            }

         }
     }

    /**
     * Line i sets submenu{i}_vs, _nm and _url from its first three fields. i counts every line, so
     * a malformed line leaves a gap, and this method removes no entries left from a longer earlier
     * list.
     */
    private static void save_cfg2(ArrayList<String> Alst_) {
        Log.d(TAG, "save_cfg gmWeb.size(): " + Alst_.size());

        for (int i = 0; i < Alst_.size(); i++) {
            try {
                Log.d(TAG, "i : " + i + ", " + Alst_.get(i));
                String[] Arr = Alst_.get(i).split("::");
                Globalvar.PutPref(mCx,"submenu"+i+"_vs",Arr[0].trim());
                Globalvar.PutPref(mCx,"submenu"+i+"_nm",Arr[1].trim());
                Globalvar.PutPref(mCx,"submenu"+i+"_url",Arr[2].trim());
            } catch (Exception s) {
                Log.e(TAG, "save_cfg err: " + s.toString());
            }

        }
    }
    /**
     * getInstance only checks that a TLSv1.2 context can be created; the instance is not kept.
     * Each failure is logged and never thrown.
     */
    public static void initializeSSLContext(Context mContext) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "initializeSSLContext err: " + e.toString());
        }
        try {
            ProviderInstaller.installIfNeeded(mContext.getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            Log.e(TAG, "initializeSSLContext err: " + e.toString());
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e(TAG, "initializeSSLContext err: " + e.toString());
        }
    }

    /**
     * Removes non-ASCII characters, then control characters other than CR, LF and tab, then every
     * \p{C} character, which also covers those three, then trims. Example: "Café\t.mp3" becomes
     * "Caf.mp3".
     */
    private static String cleanTextContent(String text)
    {
        text = text.replaceAll("[^\\x00-\\x7F]", "");

        text = text.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]","");

        text = text.replaceAll("\\p{C}", "");

        return text.trim();
    }

    /**
     * Lines are joined without separators and the viewport meta line is prepended; a missing or
     * unreadable file yields the meta line alone.
     */
    public static String ReadTxt(Context ctx,String fNm) {
        Log.d(TAG, "ReadTxt : " + fNm);

        FileInputStream inputStream = null;

        StringBuffer stringBuffer = new StringBuffer("");
        try {
            inputStream = ctx.openFileInput(fNm);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String readLine = null;

            while ((readLine = bufferedReader.readLine()) != null) {
                stringBuffer.append(readLine);
            }
            bufferedReader.close();



        } catch (Exception e) {
            Log.e(TAG, "ReadTxt : " +  e.toString());
        }

        String head = "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; minimum-scale=1.0; user-scalable=0;\" />\r\n";
        return  head +stringBuffer.toString();

    }
    /**
     * MODE_PRIVATE replaces any earlier content. The writer uses the platform default charset,
     * which on Android is UTF-8 and matches the readers. Errors are logged, not thrown.
     */
    public static void WriteTxt(Context ctx,String fNm,String txt) {
        Log.d(TAG, "WriteTxt : " + fNm+" ,txt: "+txt);


        try {
            FileOutputStream fileOutputStream = ctx.openFileOutput(fNm, Context.MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream);
            writer.write(txt);
            writer.close();

        } catch (Exception e) {
            Log.e(TAG, "WriteTxt : " +  e.toString());
        }


    }
    /**
     * A missing file is first created holding "-", so the read succeeds and returns ["-"];
     * otherwise the lines come back in file order.
     */
    public static ArrayList<String> ReadTxt2arr(Context sMainActivity,String lib_flie) {
        ArrayList<String> ret_arl = new ArrayList<String>();
        FileInputStream inputStream = null;

        String path = sMainActivity.getFilesDir()+ "/" + lib_flie;
        File f1= new File(path);
        if (f1.exists()){
        }else{
            Log.d(TAG,"lib_flie not found,crt it : "+lib_flie);
            WriteTxt(sMainActivity,lib_flie,"-");
        }

        Log.d(TAG, "ReadTxt2arr : " + lib_flie);
        try {
            inputStream = sMainActivity.openFileInput(lib_flie);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String readLine = null;
            while ((readLine = bufferedReader.readLine()) != null) {
                ret_arl.add(readLine);
            }
            bufferedReader.close();
        } catch (IOException e) {
            Log.e(TAG, "ReadTxt2arr err: " + e.toString());
        }

        return ret_arl;
    }

    /**
     * Builds Music/pckg_nm/sbDr/ plus the last URL segment under public external storage, without
     * the cleaning that lib_file_ext applies.
     */
    public static String getFileName(String URLStr,String sbDr) {
        String fileName = URLStr.substring(URLStr.lastIndexOf('/') + 1, URLStr.length());
        String outNm = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + MainActivity.pckg_nm+"/"+sbDr+"/" + fileName;
        return outNm;

    }



    /**
     * Builds the same path as getFileName but runs cleanTextContent over the whole path,
     * directories included, before checking it; any exception gives false.
     */
    public static boolean lib_file_ext(String URLStr,String sbDr) {
        try {
            String fileName = URLStr.substring(URLStr.lastIndexOf('/') + 1, URLStr.length());
            fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + MainActivity.pckg_nm+"/"+sbDr+"/" + fileName;
            fileName = cleanTextContent(fileName);
            File f1 = new File(fileName);
            Log.d(TAG, "lib_file_ext :" + fileName + ",f1.exists():" + f1.exists());

            return f1.exists();


        } catch (Exception s) {
            Log.e(TAG, "lib_file_ext err"+s.toString());
        }
        return false;

    }

}
