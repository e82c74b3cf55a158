/*
 * Downloads ten distinct images, chosen at random from 144 indexes, into files/temp and copies
 * each one into files/images as rd1.png to rd10.png. The constructor picks the files and sets
 * MainActivity.get_file_task_rd. doInBackground fetches the files in order and sends a handler
 * message after each copied file. onPostExecute clears the flag and sends a final message.
 */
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


class DownloadFileAsync_Rd extends AsyncTask<String, String, String> {
    private static  String TAG="DownloadFileAsync_Rd";
    int current=0;
    String[] paths=new  String[10];
    MainActivity mActivity;
    boolean err_=false;

    public DownloadFileAsync_Rd(MainActivity actv) {
        mActivity = actv;
        // The flag is set when the task is constructed, not when it starts executing.
        MainActivity.get_file_task_rd = true;  //  true -> download started
        List<Integer> numbers = new ArrayList<Integer>();

        int i=0;
        for (i=0; i < 144; i++)
        {

            numbers.add(i);
        }

        // Shuffling 0 to 143 and taking the first ten gives ten indexes with no repeats.
        Collections.shuffle(numbers);


        // get 10 images  to download randomly
        for(i=0;i<paths.length;i++)
        {
            int n = numbers.get(i);
            paths[i]=GetPicNm(n);
        }


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }

    @Override
    protected String doInBackground(String... args) {

        int count;
        int fileLength=paths.length;
        // The flag is read once, so a later change to keep_dwn_loop does not stop a task that is
        // already looping.
        Boolean keep_loop=MainActivity.keep_dwn_loop;

        while ((current < fileLength)&& keep_loop) {

            try{
                Log.d(TAG, "Current:  "+current);
                File mFolder = new File(mActivity.getFilesDir()+ "/temp/");
                if (!mFolder.exists()) {
                    mFolder.mkdirs();
                }

                mFolder = new File(mActivity.getFilesDir()+ "/images/");
                if (!mFolder.exists()) {
                    mFolder.mkdirs();
                }

                // Target names follow the loop position, not the chosen index: the third file is
                // always rd3.png.
                String img1 =  mActivity.getFilesDir()+ "/temp/rd" +(current+1) + ".png";
                Log.d(TAG, paths[current]+","+img1);
                // download image using created url
                URL url = new URL(paths[current]);
                // The download goes to temp first, and the copy into files/images runs only after
                // the whole stream was read without throwing.
                try (InputStream in = new BufferedInputStream(url.openStream(),512);
                     OutputStream output = new FileOutputStream(img1)) {
                    byte data[] = new byte[512];
                    while ((count = in.read(data)) != -1) {
                        // writing data to file
                        output.write(data, 0, count);

                    }
                    // err_ ends up describing only the last file tried.
                    err_=false; // download success

                    // flushing output; the try closes both streams, also when a read or write throws
                    output.flush();
                }

                Log.d(TAG, "while :img: "+img1+",keep_loop:"+keep_loop);
                String img2 =  mActivity.getFilesDir()+ "/images/rd" +(current+1) + ".png";
                Globalvar.CopyFromTmp2Images(mActivity,img1,img2);
                // The message carries the count of files done, skipped ones included.
                MainActivity.Snd_mHandlerMsg(72000,1,++current);

            }
            catch (Exception ex){

                err_=true; // download failed
                Log.d(TAG, ex.toString());
                // A file that fails is skipped, not retried, so the task ends when offline.
                current++;
            }

        }
        return null;
    }


    @Override
    protected void onPostExecute(String file_url) {
        MainActivity.get_file_task_rd=false; // false -> download finished
        MainActivity.Snd_mHandlerMsg(71000,2,0);
        Log.d(TAG,"onPostExecute :2 err: "+err_);
    }
    /**
     * Maps 0 to 143 onto twelve groups of twelve: group 1 + n/12, image 1 + n%12. For example, n =
     * 25 gives group 3, image 2.
     */
    public static  String  GetPicNm(int n)
    {

        String res="";
        try{

            res="http://www.radio-images.example/and_img/radio_img/grp"+ (1+(n/12))+"/rd"+(1+(n%12))+".png";
        }
        catch(Exception ex)
        {
            Log.d(TAG,ex.toString());
        }

        Log.d(TAG,"res:"+res+",m:"+n);
        return res;

    }



}
