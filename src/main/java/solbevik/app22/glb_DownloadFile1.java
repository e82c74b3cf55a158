/*
 * Downloads one file from a URL into a temp folder under the public Music directory, then copies
 * it into a named subfolder there and deletes the temp copy. call_DnwFile is the entry point: it
 * stores the activity, refreshes its online flag and starts DownloadFile, unless download_running
 * is already set. The task writes its progress to the static i_prog and reports it to the activity
 * through download_update. Setting break_download stops the copy loop and discards the partial
 * file. onPostExecute resets i_prog, break_download and download_running, so these statics serve
 * one download at a time.
 */
package solbevik.app22;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class glb_DownloadFile1
{
    private static String d_tag="AsynDown_";
    /**
     * Last whole percent computed, 0 to 100. onProgressUpdate reads this field, not the published
     * string.
     */
    public static int i_prog=0;
    /**
     * Checked once per block read; cleared in onPostExecute.
     */
    public static boolean break_download = false;    // stop download
    public static boolean download_running = false;
    public static String file_desc="";
    static MainActivity mActvity;

    public glb_DownloadFile1()
    {

    }

    /**
     * url2 names the file through its last path segment. fileName reaches CopyFromMusicTmp as the
     * name of the subfolder under Music/pckg_nm.
     */
    public static void call_DnwFile(MainActivity actv, String url2, String fileName)
    {
        mActvity = actv;
        // The result is only stored on the activity; this method starts the task whatever it is.
        mActvity.bOnline = Globalvar.isOnline(mActvity);
        // download_running blocks a second start. It is set here, before the task runs, and
        // cleared in onPostExecute.
        if(!download_running)
        {
            Log.d(d_tag, "Start.. :" + url2);
            download_running = true;
            // THREAD_POOL_EXECUTOR lets the download run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            new DownloadFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url2, fileName);
        }
        else
            Log.d(d_tag, "download_running.. true:");
    }
//---------------------------------------------------------
    public static class DownloadFile extends AsyncTask<String, String, String>
    {
        private String folder ;
        private String fileName;
        private boolean isDownloaded;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            i_prog = 0;
            Log.d(d_tag,"DownloadFile Start: " );
        }

        @Override
        protected String doInBackground(String... f_url)
        {
            try
            {
                // Publishes 0 first, so the activity shows the start before the connection opens.
                publishProgress(""+i_prog);
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength gives -1 when the server sends no length; the guard in the loop
                // then leaves i_prog at 0.
                int fileLen=connection.getContentLength();

                // Output stream to write
                fileName = f_url[0].substring(f_url[0].lastIndexOf('/') + 1, f_url[0].length());
                // This temp path must match the one CopyFromMusicTmp reads from,
                // Music/pckg_nm/temp/.
                folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)+"/"+MainActivity.pckg_nm+"/temp/";
                Log.d(d_tag,"doInBackground: "+folder );
                //
                File fl = new File(folder);
                if (!fl.exists()) fl.mkdirs();
                File ftmp = new File(folder+fileName);
                // A file left from an earlier run with the same name is removed before writing.
                if (ftmp.exists()) ftmp.delete();
                //
                // download, on the connection opened above. The try closes both streams, and with the
                // input the connection, also when a read or write throws.
                try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                     OutputStream output = new FileOutputStream(folder +fileName))
                {
                    Log.d(d_tag,"doInBackground: "+folder +fileName );
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    int iprog_old=0;
                    while ((count = input.read(data)) != -1)
                    {
                        // The break leaves the current block unwritten; the partial file is
                        // deleted after the streams close.
                        if (break_download) break;
                        total += count;
                        // total is a long, so total * 100 cannot overflow int. For example, 512000
                        // of 1024000 bytes gives 50. With no length known (-1 or 0) the progress
                        // stays where it is.
                        if (fileLen > 0) i_prog = (int) (total * 100 / fileLen);
                        // Publishes only when the whole percent changes, so at most about 101
                        // updates reach the UI thread, whatever the file size.
                        if (iprog_old != i_prog)
                        {
                            iprog_old = i_prog;
                            Log.d(d_tag, "Progress: " + i_prog);
                            publishProgress("" + i_prog);
                        }
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
                if (!break_download)
                {
                    // Runs only after the try has closed both streams, so the temp file is
                    // complete when it is copied.
                    CopyFromMusicTmp(fileName, f_url[1]);
                    return "Downloaded at: " + folder + fileName;
                }//----------------------------------------------------------------
                else
                {
                    File deleteFile = new File(folder + fileName);
                    if (deleteFile.exists()) deleteFile.delete();
                    Log.d(d_tag,"doInBackground: break_download" );
                    return "break_download";
                }

            }
            catch (Exception e)
            {
                // Any failure, including one in CopyFromMusicTmp, returns this text; onPostExecute
                // still resets the flags.
                Log.e(d_tag, "err:"+e.toString());
                return "Something went wrong";
            }
        }
        //---------------------------------------------------------------------------------
        @Override
        protected void onProgressUpdate(String... progress)
        {
            // Reads the static i_prog rather than the published value, so it shows whatever the
            // worker has reached by now.
            mActvity.download_update(i_prog,download_running);
        }

        //---------------------------------------------------------------------------------
        @Override
        protected void onPostExecute(String unused)
        {
            i_prog = 0;
            break_download = false;
            download_running = false;
            mActvity.download_update(i_prog,download_running);
            Log.d(d_tag, "onPostExecute:" + unused);
        }
        //---------------------------------------------------------------------------------



    }

    //----------------------------------------------------
    private static void CopyFromMusicTmp(String fileName, String folderNm) throws IOException
    {
        // Copies the temp file into Music/pckg_nm/folderNm/ in 1024-byte blocks, then deletes the
        // temp file.
        File src = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/"+MainActivity.pckg_nm+"/temp/"+fileName);
        // Make folder under music

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/"+ MainActivity.pckg_nm+"/"+folderNm);
        // mkdir makes only the last level; Music/pckg_nm already exists, because the temp folder
        // was made under it with mkdirs.
        if(!dir.exists()) dir.mkdir();
        File dst = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/"+MainActivity.pckg_nm+"/"+folderNm+"/"+fileName);

        Log.d(d_tag,"dstFile: "+dst.getAbsolutePath());
        InputStream in = new FileInputStream(src);
        try
        {
            // With the nested try-finally blocks, out is closed even when a write fails, and in is
            // closed even when opening out fails.
            OutputStream out = new FileOutputStream(dst);
            try
            {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            } finally
            {
                out.close();
            }
        }finally
        {
            try
            {
                in.close();
                // This finally also runs when the copy threw, so the temp file is deleted either
                // way, while the exception still goes up to doInBackground.
                src.delete();
            }
            catch (Exception e){Log.e(d_tag,"CopyFromMusicTmp: "+e.toString());}
        }
    }

} // End
