/*
 * Runs the audio player screen: a seek bar, cassette-reel images that animate with playback, a
 * play/stop button and a download control for the selected item. Playback lives in the static
 * glb_exoplay.md_player. A static CountDownTimer polls the player's position every 500 ms and
 * pushes it into the static seekbar through update_seek, and dragging the bar turns a 0–100
 * percentage back into milliseconds through progressToTimer and seeks. Player state changes arrive
 * through player_chagne, which restarts or cancels that timer and switches the animations.
 * Download state is read from DwnManger fields and drawn by Update_dwn, and onDetach cancels the
 * timer and stops the player.
 */
package solbevik.app22;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;

import java.util.HashMap;
import java.util.List;

public class FrgPlayer extends Fragment implements View.OnClickListener
{
    static  String TAG="FrgPlayer";
    LinearLayout ll;
    Button btn1, btn2;
    MainActivity mActivity;
    TextView bt1,bt2;
    ListView mlist;
    RelativeLayout ln_lst;
    View.OnClickListener mm = this;
    /**
     * Static so that the static timer callback and update_seek can reach it without a fragment
     * instance; it holds the bar of the most recently created view, and its value is a percentage
     * of the track duration.
     */
    static SeekBar seekbar;
    ImageView img1,img2,img_p,img_d,img_ok;
    RecyclerView rcy_list;
    public static int bind_lst =0;
    List<HashMap<String, String>> wrdDataCollection;
    ProgressBar prg1;
    TextView txt_ddesc;
    Binder_itm_dtl bindingData;

    /**
     * Only one seek timer exists at a time, because start_SeekBarCountDown_Timer cancels the
     * previous one before replacing this field.
     */
    static CountDownTimer myCountDownTimer;
    /**
     * Set at the end of onViewCreated from the selected item's URL and post id; FrgStart resets it
     * when the start screen is shown.
     */
    static String ply_file_name="";
    Parcelable lst_state=null;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");
        if (getActivity() instanceof MainActivity) {
        mActivity = (MainActivity) getActivity();
        }
        View view = inflater.inflate(R.layout.player1, container, false);
        return view;
        }

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ll = view.findViewById(R.id.mn_ly);
        Globalvar.overrideFonts(getContext(), ll);


        ln_lst = view.findViewById(R.id.lin_lst);


        Globalvar.SetChildrenClickLstner(mm, ll);

        mlist= view.findViewById(R.id.ListView1);


        seekbar = view.findViewById(R.id.seekBar1);
        // The bar works in percent, 0 to 100, matching the arithmetic in progressToTimer and
        // update_seek.
        seekbar.setProgress(0);
        seekbar.setMax(100);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Only the release of a drag seeks, so the player is not flooded while the thumb
                // moves. For example, progress 25 on a 200000 ms track seeks to 50000 ms, and
                // update_seek then re-syncs the bar to the position the player reports.
                long totalDuration = glb_exoplay.md_player.getDuration();
                int currentPosition = progressToTimer(seekBar.getProgress(), (int) totalDuration);

                glb_exoplay.md_player.seekTo(currentPosition);

                update_seek();

                }
        });

        bt1 = view.findViewById(R.id.b_title3);
        bt2 = view.findViewById(R.id.b_title4);
        txt_ddesc = view.findViewById(R.id.txt_d_decs);

        bt1.setText(glb_getWdata.sel_lib_nm);
        bt2.setText(glb_getWdata.sel_dtl_nm);


        img1 = view.findViewById(R.id.img_front1);
        img2 = view.findViewById(R.id.img_front2);
        img_p = view.findViewById(R.id.img_pply);
        img_d = view.findViewById(R.id.img_dwn);
        img_ok = view.findViewById(R.id.img_ok);


        prg1 = view.findViewById(R.id.prg_dwn);
        prg1.setMax(100);
        prg1.setProgress(0);

//*********** Random cassette background ***************

        ImageView img_cast_ply = view.findViewById(R.id.img_main_castt);
        int[] r_id={R.drawable.cas1,R.drawable.cas2,R.drawable.cas3};

        // Math.random() * 3 lies in [0, 3), so the cast yields 0, 1 or 2 and picks one of the
        // three cassette drawables.
        int rd = (int) (Math.random() * 3);
        img_cast_ply.setImageDrawable(mActivity.getResources().getDrawable(r_id[rd]));

            long totalDuration = glb_exoplay.md_player.getDuration();
            Log.d(TAG,"onViewCreated totalDuration: "+totalDuration);
            // Runs for one hour with a tick every 500 ms, and onFinish does nothing, so polling
            // stops after an hour unless player_chagne restarts the timer on STATE_READY.
            start_SeekBarCountDown_Timer(60*60*1000, 500, 1);

//****** Check File ***
        Boolean f_exist = glb_getWdata.lib_file_ext(glb_getWdata.sel_dtl_url,glb_getWdata.dtl_pst_id);
        Log.d(TAG,"onViewCreated: "+glb_getWdata.sel_dtl_url+",f_loc: "+f_exist);
        // A file already stored for this item shows the folder icon and the ok mark; otherwise the
        // download icon is shown.
        if(f_exist) {
                img_d.setImageResource(R.drawable.folder);
                img_ok.setVisibility(View.VISIBLE);
        }else {
                img_d.setImageResource(R.drawable.download1);
                img_ok.setVisibility(View.INVISIBLE);
        }

        // A nonzero DwnManger.downloadId means a download is running, so reopening the screen
        // mid-download restores the bar at the current percentage.
        Update_dwn(DwnManger.dw_prgs,(DwnManger.downloadId==0)?false:true);

        mActivity.bind_Btns();



        mActivity.playMenu.setVisible(false);

        ply_file_name = glb_getWdata.getFileName(glb_getWdata.sel_dtl_url,glb_getWdata.dtl_pst_id);
        }

        /**
         * The duration is cut to whole seconds before scaling, so the result is always a multiple
         * of 1000 ms. For example, progress 50 with 125700 ms becomes 125 s, then 62.5 truncated
         * to 62, and returns 62000.
         */
        public int progressToTimer(int progress, int totalDuration) {
                int currentDuration = 0;
                totalDuration = totalDuration / 1000;
                currentDuration = (int) ((((double) progress) / 100) * totalDuration);
                // return current duration in milliseconds
                return currentDuration * 1000;
        }


@Override
public void onClick(View view) {
        switch (view.getId()) {

        case R.id.img_pply:
        glb_exoplay.play_stop_audio(R.id.nav_player);
        break;


        case R.id.img_dwn:
//****** Check if File Exist ***
        Boolean f_exist = glb_getWdata.lib_file_ext(glb_getWdata.sel_dtl_url,glb_getWdata.dtl_pst_id);
        String sPage = glb_getWdata.sel_dtl_url;
        // Takes the text after the last '/'; "a/b.mp3" gives "b.mp3". With no '/', lastIndexOf
        // returns -1 and the whole URL is used.
        String myFile = sPage.substring(sPage.lastIndexOf('/') + 1,sPage.length());
        Log.d(TAG," lib_file_ext f_loc:"+f_exist);
        if(f_exist) {
                String Folder_Loc = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)+"/"+MainActivity.pckg_nm+"/"+ glb_getWdata.dtl_pst_id+"/"+myFile;

                Globalvar.showMessage(mActivity, getString(R.string.s_dwn_done),glb_getWdata.sel_dtl_nm+"\n"+"\n"+Folder_Loc );
                return;
        }
//***** Cancel running download ****
        if(DwnManger.downloadId!=0){
        DwnManger.CancelDownload();
        // downloadId is read again after the cancel, so the bar hides only if CancelDownload has
        // reset it to 0.
        Update_dwn(DwnManger.dw_prgs,(DwnManger.downloadId==0)?false:true);

                return;
        }
//***** Start download ****
        if(!Globalvar.isOnline(mActivity)) return;
        mActivity.checkForAccFilesPermission();

        break;

default:
        break;
        }
        }


/**
 * While running, the bar takes prg but the text shows DwnManger.dw_prgs. When stopped, it hides
 * both and checks the stored file again, so a finished download switches the icon to the folder.
 */
public void Update_dwn(int prg,Boolean dwn_run){

        if(dwn_run){

                img_d.setImageResource(R.drawable.download2);
                prg1.setVisibility(View.VISIBLE);
                txt_ddesc.setVisibility(View.VISIBLE);
                txt_ddesc.setText(getString(R.string.s_dwn_runing)+DwnManger.dw_prgs+"%\n"+ DwnManger.sel_dtl_nm);
                prg1.setProgress(prg);

        }else{
                prg1.setVisibility(            View.GONE);
                txt_ddesc.setVisibility(            View.GONE);
                prg1.setProgress(0);
                img_d.setImageResource(R.drawable.download1);

//****** Check File ***
                Boolean f_exist = glb_getWdata.lib_file_ext(glb_getWdata.sel_dtl_url,glb_getWdata.dtl_pst_id);
                if(f_exist) {
                img_d.setImageResource(R.drawable.folder);
                img_ok.setVisibility(View.VISIBLE);
                }else {
                img_d.setImageResource(R.drawable.download1);
                img_ok.setVisibility(View.INVISIBLE);
                }
    }
    }

/**
 * Acts only while glb_exoplay.ply_w_rdy is set. Ready restarts the seek timer and spins the reels,
 * buffering spins the play button instead, and ended stops all animation. Other values change
 * nothing. When the player is not ready, the timer stops and the play icon returns. Any exception,
 * such as views not yet bound, is swallowed.
 */
public void player_chagne(int sts){

        Log.d(TAG,"player_chagne sts:"+sts+","+glb_exoplay.ply_w_rdy);
try {
        if(glb_exoplay.ply_w_rdy) {
                if (sts == Player.STATE_READY) {
                       // Starting the timer again resets its one-hour window each time playback
                       // becomes ready.
                       start_SeekBarCountDown_Timer(60*60*1000, 500, 1);

                        img1.startAnimation(MainActivity.rotation2);
                        img2.startAnimation(MainActivity.rot3);

                        img_p.setImageResource(R.drawable.stop_lib);
                        img_p.clearAnimation();

                } else if(sts == Player.STATE_BUFFERING)
                {
                        img_p.setImageResource(R.drawable.stop);
                        img_p.startAnimation(MainActivity.rotation2);

                        img1.clearAnimation();
                        img2.clearAnimation();

                }else if(sts == Player.STATE_ENDED)
                {
                        img_p.setImageResource(R.drawable.play_lib);
                        img_p.clearAnimation();
                        img_p.clearAnimation();

                    img1.clearAnimation();
                    img2.clearAnimation();

                }
        }else
                {
                        cancel_SeekBarCountDown_Timer();

                        img_p.setImageResource(R.drawable.play_lib);
                        img_p.clearAnimation();
                        img1.clearAnimation();
                        img2.clearAnimation();

        }
}catch (Exception e){}
}

        /**
         * Computes position * 100 / duration in long arithmetic; 30000 ms of 120000 gives 25. The
         * try also absorbs division by a zero duration and a seekbar that is still null before any
         * view exists.
         */
        public static void update_seek() {
        try
        {
        long currentPosition = glb_exoplay.md_player.getCurrentPosition();
        seekbar.setProgress((int) (currentPosition * 100 / glb_exoplay.md_player.getDuration()));

        }catch (Exception e){}
        }

        static void start_SeekBarCountDown_Timer(final int int_time,int mInterval, final int timerFunction) {
        cancel_SeekBarCountDown_Timer();
        myCountDownTimer = new CountDownTimer(int_time, mInterval) {

@Override
public void onTick(long millisUntilFinished) {
    update_seek();
}
        @Override
        public void onFinish() {

        }
        }.start();
        }

/**
 * The field keeps the cancelled timer, so calling this again only cancels it once more.
 */
public static void cancel_SeekBarCountDown_Timer() {

        if(myCountDownTimer != null){
        myCountDownTimer.cancel();
        }
        }

@Override
public void onDetach() {
        super.onDetach();
        // The player is stopped whenever this fragment leaves its activity, so playback does not
        // continue off this screen.
        cancel_SeekBarCountDown_Timer();
         glb_exoplay.md_player.stop();
        Log.d(TAG,"onDetach");
        }

/**
 * The background step does no work. onPostExecute posts message 4400 to mHandler with arg2 set to
 * 1 in onPreExecute and arg1 taken from qsTyp, which is 0.
 */
@SuppressLint("StaticFieldLeak")
private class LoadLst extends AsyncTask<String, Void, String>
{
    int qsTyp = 0,lev = 0,dd=0, arg1=0,arg2=0;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        arg2=1;
        Log.d("LoadLst : "+bind_lst, "onPreExecute FrgBrsBooks");
    }

@Override
protected String doInBackground(String... params) {
        try {
                if( bind_lst == 0 ) {

                }

        } catch (Exception ex) {
        Log.d("LoadDbQs task Error dd:" + dd, ", " + ex.toString());
        }
        return "";
        }

@Override
protected void onPostExecute(String result) {
        try
        {
        // Notify the handler that loading has finished
        Message msm = mHandler.obtainMessage();
        msm.what = 4400;
        msm.arg2 = arg2;
        msm.arg1 = qsTyp;
        mHandler.sendMessage(msm);
        } catch (Exception e) {
        Log.d("onPostExecute Error", "" + e.toString());
        }
        }
        }

/**
 * Handler() with no looper binds to the thread that creates the fragment. Message 4400 resets
 * bind_lst to 0, and arg1 equal to 2 is only logged.
 */
private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        if (msg.what == 4400) {

        Log.d("mHandler 1","handleMessage");

        mActivity.runOnUiThread(new Runnable() {
@Override
public void run() {
        }
        });
        bind_lst = 0;
        }
        if (msg.arg1 == 2) {
        Log.d("mHandler 2","handleMessage");

        }
        }
        };
}
