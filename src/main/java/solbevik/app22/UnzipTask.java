/*
 * Unpacks a zip archive from the app's files/temp folder into the Globalvar.wb_floder folder under
 * the app's files directory, on a background thread. The static mActvity must be set before
 * execute, because doInBackground and both callbacks use it. The arguments are the archive path
 * and the total entry count. Only the part of the path after the last slash is used. Entries are
 * read until the archive ends or break_unzip is set, with unzip_running marking the run and
 * unzip_ended called at the close.
 */
package solbevik.app22;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipTask extends AsyncTask<String, String, String>
{
    private static String TAG = "AsynUnzip_";
    static MainActivity mActvity;
    /**
     * Checked after each getNextEntry call. Once it is set, the entry just read is not written,
     * the loop ends, and the task still returns the OK text.
     */
    public static boolean break_unzip;
    public static boolean unzip_running;

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    /**
     * Deletes depth first, children before their parent, because File.delete fails on a directory
     * that is not empty. It returns false at the first failed delete and leaves the rest in place.
     */
    public static boolean deleteDirectory(File path)
    {
        if(path.isDirectory())
        {
            File[] files = path.listFiles();
            for(int i = 0; i < files.length; i++)
            {
                boolean success = deleteDirectory(files[i]);
                if(!success) return false;
            }
        }
        System.out.println("removing file or directory : " + path.getName());
        return path.delete();

    }

    /**
     * Canonical paths resolve .. and links, so an entry named ../x falls outside the folder. The
     * added separator keeps a sibling such as files/ab from matching files/a.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException
    {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected String doInBackground(String... f_url)
    {
        try
        {
            // For example, .../pack.zip gives pack.zip. With no slash, lastIndexOf gives -1 and
            // the whole string is kept.
            String fName = f_url[0].substring(f_url[0].lastIndexOf('/') + 1, f_url[0].length());
            Log.d(TAG,":"+fName+" : "+f_url[1]);
            unzip_running = true;
            // total number of entries, used for the progress percentage
            int nofl = Integer.parseInt(f_url[1]);
            String outputDir = mActvity.getFilesDir() + "/"+ Globalvar.wb_floder+"/";
            String zipFil = mActvity.getFilesDir() + "/temp/" + fName;
            File outDir = new File(outputDir);
            if(!outDir.exists()) outDir.mkdirs();

            String outFilName = "";

            // The try closes the zip and file streams, also when reading an entry throws.
            try (FileInputStream fi = new FileInputStream(zipFil);
                 ZipInputStream zi = new ZipInputStream(fi))
            {
                ZipEntry ze;
                int i = 0;
                while((ze = zi.getNextEntry()) != null && (!break_unzip))
                {
                    // Percent is taken before the entry is handled: 25 of 50 entries shows 50. If
                    // nofl is 0 the division throws, the inner catch logs it, and the task
                    // returns "Something went wrong".
                    publishProgress(""+((i*100)/nofl));
                    Log.d(TAG,":"+i+" : "+ze.getName());
                    if(!isInsideDir(outDir, new File(outputDir + ze.getName())))
                    {
                        Log.e(TAG, "skipping entry outside output dir: " + ze.getName());
                        zi.closeEntry();
                    }
                    else if(ze.isDirectory() == false)
                    {
                        // The try closes the entry's file also when a read or write throws.
                        try (FileOutputStream so = new FileOutputStream(outputDir + ze.getName()))
                        {
                            // zi.read returns -1 at the end of the current entry, not of the
                            // archive, and copies one byte per call.
                            int c;
                            while((c = zi.read()) != -1) so.write(c);
                            zi.closeEntry();
                        }
                    }
                    else
                    {
                        outFilName = mActvity.getFilesDir() + "/" + Globalvar.wb_floder+ "/"+ ze.getName();
                        // mkdirs also makes any missing parents, so file entries inside this
                        // folder can be opened later.
                        new File(outFilName).mkdirs();
                    }
                    i++;
                    // Also sends the count so far straight to the activity, here from the worker
                    // thread.
                    mActvity.unzip_update(""+i);
                }
            }
            catch(Exception e)
            {
                Log.e(TAG, "err:"+e.toString());
                // A missing or broken zip, or a failed write, is no success.
                return "Something went wrong";
            }

            return "Unzip OK: ";
        }
        catch(Exception e)
        {
            // This outer catch covers the steps before the archive opens, such as a missing second
            // argument or a count that is not a number.
            Log.e(TAG, "err:"+e.toString());
            return "Something went wrong";
        }
    }

    @Override
    protected void onProgressUpdate(String... progress)
    {
        mActvity.unzip_update(Integer.parseInt(progress[0]) + "/100");
    }

    @Override
    protected void onPostExecute(String unused)
    {
        // The result text is ignored, so success and failure end the same way.
        unzip_running = false;
        mActvity.unzip_ended();
    }
}
