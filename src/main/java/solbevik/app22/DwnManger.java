/*
 * Downloads one file at a time through Android's DownloadManager into a temp folder under the
 * public Music directory, polls its progress and, when it completes, moves it into a per-post
 * folder. All state is static: downloadId of 0 means no download is active and acts as the single
 * slot. CreateDwnBrdRcv must run first, because it stores the activity that StartDwn, the timer
 * and the receiver all use. StartDwn enqueues the file and starts a 300 ms poll that reports
 * changed percentages to the activity. The completion broadcast stops the poll, copies the file
 * and frees the slot, while CancelDownload and free_rcv end a download early.
 */
package solbevik.app22;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class DwnManger {

    /**
     * Registered in CreateDwnBrdRcv and unregistered in free_rcv.
     */
    public static BroadcastReceiver DwnReceiver;
    /**
     * Set in StartDwn; the query helpers, the timer and the receiver read it, so they work only
     * after a first StartDwn.
     */
    public static DownloadManager DwnMngr;
    /**
     * The id returned by enqueue; reset to 0 by a successful completion, a failed one, or
     * CancelDownload.
     */
    public static long downloadId =0;
    /**
     * The last percentage sent to the activity; UpdateProgress compares against it to skip
     * repeats.
     */
    public static int dw_prgs = 0;
    private static String TAG = "dwnMng_";
    public static String sel_lib_nm = "";
    public static String sel_dtl_nm = "";
    public static String sel_dtl_url = "";
    /**
     * Saved by StartDwn and used on completion as the name of the subfolder the file is moved
     * into.
     */
    public static String pst_id = "";
    public static String dtl_pst_id = "";
    public static Timer dwnPrgTimer;
    static MainActivity mActvity;


    private static void CopyFromMusicTmp(String file_url, String pst_id) {
        InputStream in = null;
        OutputStream out = null;
        String sDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)   +"/"+MainActivity. pckg_nm+"/temp/";
        String music_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)   +"";
        String  fileName = file_url.substring( file_url.lastIndexOf('/')+1, file_url.length() );
        Log.d(TAG, "CopyFromMusicTmp fileName: "+fileName);
        File temp =       new File(sDir+fileName);
        File dst =  new File(music_dir+"/"+MainActivity. pckg_nm+"/"+pst_id+"");
        Log.d(TAG, "CopyFromMusicTmp src1: "+temp.getAbsolutePath());
        Log.d(TAG, "CopyFromMusicTmp dstFile:"+dst.getAbsolutePath());
        // mkdir makes only the last level; the package folder already exists because StartDwn
        // built temp beneath it with mkdirs.
        if(!dst.exists())
             dst.mkdir();
        dst =  new File(music_dir+"/"+MainActivity. pckg_nm+"/"+pst_id+"/"+fileName);
        Log.d(TAG, "dstFile2: "+dst.getAbsolutePath());
        try {

            in = new FileInputStream(temp);
            try {
                out = new FileOutputStream(dst);

                byte[] buffer = new byte[1024];
                int read;
                try {
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                // The input is closed and the temp file deleted even when the copy threw; such
                // errors are only logged and not passed to the caller.
                in.close();
                temp.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "CopyFromMusicTmp: " + e.toString());

        }
    }

    /**
     * Returns the COLUMN_LOCAL_URI of the given id, or "" when no row matches or the query throws.
     */
    private static  String getFileFromDwnQu(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        String sfile = "";
        try {
            Cursor cursor = DwnMngr.query(query);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                sfile = cursor.getString(columnIndex);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getFileFromDwnQu err:" + e.toString());
        }
        Log.d(TAG, "getFileFromDwnQu: " + sfile);
        return sfile;
    }

    /**
     * Must run before StartDwn, since it stores the activity that the other methods use.
     */
    public static void CreateDwnBrdRcv(MainActivity mActvity) {
        DwnManger.mActvity = mActvity;
        DwnReceiver  = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                OnDwnRcvMsg(context, intent);
            }
        };

        Log.d(TAG, "registerReceiver DwnReceiver  ");

        /* register download complete  */
        DwnManger.mActvity.registerReceiver(DwnReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * ACTION_DOWNLOAD_COMPLETE arrives for every app's downloads, whether they succeeded or failed.
     * Successful ones whose description starts with this package name, as set in StartDwn, are
     * moved into place; a failed one is this app's when its id is downloadId.
     */
    private static void OnDwnRcvMsg(Context context, Intent intent) {
             long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

             if (downloadId == id) {
                  Log.d(TAG, "OnDwnRcvMsg downloadId==id:" + downloadId);
             }

             try {
                  DownloadManager.Query query = new DownloadManager.Query();
                  query.setFilterById(id);
                  Cursor cursor = DwnMngr.query(query);

                  if (cursor.moveToFirst()) {
                       int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                       if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                           int columnDesc = cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);
                           String sDecr = cursor.getString(columnDesc);
                           Log.d(TAG, "BroadcastReceiver  sDecr:" + sDecr);
                           // Matches the "<package>::<fileName>" description that StartDwn sets.
                           if (sDecr.startsWith(mActvity.getPackageName())) {
                               try {
                                   if (dwnPrgTimer != null)
                                        dwnPrgTimer.cancel();
                               }    catch (Exception e) {
                                   Log.e(TAG, "OnDwnRcvMsg dwnPrgTimer.cancel err:" + e.toString());
                               }
                               Log.d(TAG, "startsWith true sDecr:" + sDecr);

                               // The file is looked up by the stored downloadId, and the slot is
                               // freed only after the copy, so StartDwn turns requests away until
                               // the move is done.
                               String sfile_tmp = getFileFromDwnQu(downloadId);
                               CopyFromMusicTmp(sfile_tmp,pst_id);
                               downloadId = 0;
                               // 100 with false tells the activity the download has finished.
                               mActvity.download_update(100, false);
                          }

                     } else if (downloadId == id) {
                          // This app's download ended without success: it is removed and the slot
                          // freed, so StartDwn accepts the next request.
                          CancelDownload();
                          mActvity.download_update(0, false);
                     }
                  }
                  cursor.close();
             } catch (Exception e) {
                  Log.e(TAG, "OnDwnRcvMsg BroadcastReceiver err:" + e.toString());
             }
        }

    /**
     * Does nothing but show a toast while downloadId is non-zero, so at most one request is queued
     * at a time.
     */
    public static void StartDwn(String file_url, String pst_nm,String pst_id) {
        // Takes the last reported percentage before the slot changes and passes it to the first
        // download_update call.
        int progress = dw_prgs;;
        if(downloadId==0) {
            DwnManger.pst_id = pst_id;
            DwnMngr = (DownloadManager) mActvity.getSystemService(Context.DOWNLOAD_SERVICE);
            String fileName = file_url.substring(file_url.lastIndexOf('/') + 1, file_url.length());
            try {
                Uri uri = Uri.parse(file_url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                String sDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + MainActivity.pckg_nm + "/temp/";
                Log.d(TAG, "doInBackground: " + sDir + ",file_url:" + file_url);
                File file = new File(sDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String sFile_tmp = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + MainActivity.pckg_nm + "/temp/" + fileName;
                file = new File(sFile_tmp);
                // A leftover temp file of the same name is removed first; CopyFromMusicTmp later
                // reads exactly temp/<fileName>.
                if (file.exists()) {
                    file.delete();
                }

                // Roaming is refused; both Wi-Fi and mobile networks are allowed.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setTitle(pst_nm)
                        .setDescription(mActvity.getPackageName()  + "::" + fileName)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, MainActivity.pckg_nm + "/temp/" + fileName);

                downloadId = DwnMngr.enqueue(request);
                // Polling starts only once the request is queued.
                SetDnwPrgsTimer();
                // Looked up only for the log; the temp path is found again on completion.
                sFile_tmp = getFileFromDwnQu(downloadId);
                Log.d(TAG, "StartDwn: "+sFile_tmp);
                mActvity.download_update(progress, true);
            } catch (Exception e) {

                Log.e(TAG, "StartDwn  DownloadManager err :" + e.toString());
            }
            Log.d(TAG, "StartDwn 3 downloadId:" + downloadId);
        }else{
            // Shown instead of queuing when a download is already active.
            Toast.makeText(mActvity.getApplication(), "لايمكن تحميل اكثر من ملف في نفس اللحظة", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the entry from DownloadManager, deletes its local file when that path exists, and
     * clears the id, the percentage and the poll. It does nothing when no download is active.
     */
    public static void CancelDownload() {
        Log.d(TAG, "CancelDownload downloadId:" + downloadId);
        if (downloadId != 0) {
            try {
                String sfile_tmp = getFileFromDwnQu(downloadId);
                DwnMngr.remove(downloadId);
                Log.d(TAG, "CancelDownload sfile_tmp:" + sfile_tmp);
                File file = new File(sfile_tmp);
                if (file.exists()) {
                    file.delete();
                }
                // The reset comes after remove and delete, so if either throws the slot stays
                // taken and the error is only logged.
                downloadId = 0;
                dw_prgs = 0;
                dwnPrgTimer.cancel();
            } catch (Exception e) {
                Log.e(TAG, "StartDwn  DownloadManager err err:" + e.toString());
            }
        }
    }


    /**
     * Runs on the Timer's own thread, first at once and then every 300 ms, until the completion
     * broadcast or CancelDownload cancels it.
     */
    private static void  SetDnwPrgsTimer() {
        Log.d(TAG, "SetDnwPrgsTimer start DnwPrgs start");
        // An earlier timer is stopped, so only one ever polls.
        if (dwnPrgTimer != null) dwnPrgTimer.cancel();
        dwnPrgTimer = new Timer();

        dwnPrgTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor cursor = DwnMngr.query(q);
                    int bytes_downloaded, bytes_total;
                    // The cursor is closed also when no row matches and a read throws.
                    try {
                        // With no matching row the reads below throw; the catch logs it and the
                        // next tick tries again.
                        cursor.moveToFirst();
                        bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    } finally {
                        cursor.close();
                    }
                    // The total is -1 until the host knows the size: nothing is shown until then.
                    if (bytes_total <= 0) return;
                    // Multiplying by 100L avoids int overflow: 30,000,000 bytes times 100 exceeds
                    // the int maximum. For example, 1,500,000 of 6,000,000 bytes gives 25.
                    final int dl_progress = (int) ((bytes_downloaded * 100l) / bytes_total);
                    // Timer ticks run off the main thread, so the activity is called back through
                    // the UI thread.
                    mActvity.runOnUiThread(new Runnable() {
                        public void run() {
                            UpdateProgress(dl_progress);

                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "dwnPrgTimer.schedule:" + e.toString());
                }
                }
            }, 0, 300);
    }

    /**
     * Only a changed value reaches the activity, so ticks at the same percentage cause no redraw.
     */
    private static void UpdateProgress(int progress){
        if(progress!=dw_prgs){
            dw_prgs = progress;
            Log.d(TAG, "UpdateProgress:" + dw_prgs);
            mActvity.download_update(dw_prgs, true);
        }
    }

    /**
     * Meant for teardown: any active download is removed first, then the receiver is unregistered,
     * and an error from either is logged.
     */
    public static void free_rcv() {
        Log.d(TAG, "free_rcv");
        try {
            CancelDownload();
            mActvity.unregisterReceiver(DwnReceiver);
        }catch (Exception e){
            Log.e(TAG,"free_rcv err:"+e.toString());
        }
    }

    /**
     * Opens the system list of downloads; the view argument is not read.
     */
    public static void showDownload(View view){
        Intent i = new Intent();
        i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        mActvity.startActivity(i);
    }

}
