package solbevik.app22;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads 10 randomly chosen background images one at a time. Each goes first to temp/bck<n>.jpg
 * and is then copied to images/bck<n>.jpg; current counts the images finished so far.
 */
class DownloadFileAsync_bck extends AsyncTask<String, String, String> {
    MainActivity mActivity;
    private static String TAG = "DownloadFileAsync_bck" ;
    String fNewPath;
    int current=0;
    String[] paths = new String[10];
    boolean err_ = false;
    public DownloadFileAsync_bck(MainActivity mActivity) {
        this.mActivity = mActivity;

        // Raised when the task is built and cleared only in onPostExecute, so it stays set for the
        // whole run.
        MainActivity.get_file_task_bck =true;
        // pick 10 random background images out of the 80 available
        List<Integer> ints = new ArrayList<>();
        int mx = 80;
        int i, m;
        for( i = 0; i < mx; i++) ints.add(i);

        // Shuffling 0..79 and taking the first 10 yields 10 distinct picture indices.
        Collections.shuffle(ints);

        for( i = 0; i < paths.length; i++){
            m = ints.get(i);
            paths[i]= GetPicNm(m);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //start downloading task
    @Override
    protected String doInBackground(String... aurl) {
        int count;
        int mx = paths.length;
        // Read once, so changes to keep_dwn_loop after the task starts do not stop the loop.
        Boolean keep_loop = MainActivity.keep_dwn_loop;
        while(current<mx && keep_loop) {
            // An exception skips the image, so the task ends even when every download fails.
            try {
                Log.d(TAG, "Current:  " + current);

                File dir = new File(mActivity.getFilesDir()+"/temp/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                dir = new File(mActivity.getFilesDir()+"/images/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String fileTmpPath = mActivity.getFilesDir()+"/temp/bck"+(current+1)+".jpg";
                Log.d(TAG, "remote_filr : " + paths[current]);
                URL url = new URL(paths[current]);
                // The streams are closed by the try, also when a read or write throws.
                try (InputStream input = new BufferedInputStream(url.openStream(), 512);
                     OutputStream output = new FileOutputStream(fileTmpPath)) {
                    Log.d(TAG, "OutputStream  copy to tmpFile: " + fileTmpPath );
                    byte data[] = new byte[512];
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    } // end while
                    err_ = false;
                    output.flush();
                }

                Log.d(TAG, "copy 2temp : ok : " +fileTmpPath+", keep_loop:"+keep_loop);
                String fileOut = mActivity.getFilesDir()+"/images/bck"+(current+1)+".jpg";
                Globalvar.CopyFromTmp2Images(mActivity, fileTmpPath,fileOut);
                // Pre-increment, so the message carries the count of images done, skipped ones
                // included, 1 through 10.
                MainActivity.Snd_mHandlerMsg(72000, 2, ++current);

            } catch (Exception e) {
                err_ = true;
                Log.e(TAG, e.toString());
                current++;
            }
        }//end while

        return null;
    } // end of doInBackground

    //update progress
    protected void onProgressUpdate(String... progress) {

    }

    @Override
    protected void onPostExecute(String unused) {

        MainActivity.get_file_task_bck =false;
        MainActivity.Snd_mHandlerMsg(71000, 1, 0);
        Log.d(TAG, "onPostExecute : 1" +" err_: "+ err_);
    }

    public static String GetPicNm(int m){
        String res;
        String img_nm_="rd_bck";
        try {
            // m 0..79 maps to folders g1..g8 and files rd_bck1..rd_bck10. For example, m=37 gives
            // img_no=8 and grp_no=4, so the name is g4/rd_bck8.jpg.
            int img_no = (m % 10);
                img_no+=1;
                int grp_no = (m / 10);
                grp_no+=1;
                res =  "http://www.radio-images.example/and_img/bck_img" + "/g" + grp_no + "/" + img_nm_ + (img_no) + ".jpg";
        }catch(Exception e){
            res  = "";
            Log.d(TAG,e.toString());

        }
        Log.d(TAG,"res:"+res+",m:"+m);
        return res;
    }
}
