/*
 * Shows the tracks of the chosen library entry as a list and starts playback of the one tapped.
 * View setup starts LoadLst, whose background step reads the file named from
 * glb_getWdata.dtl_pst_id into wrdDataCollection. Its completion posts message 4400 to mHandler,
 * which builds the adapter in show_list and clears the bind_lst guard. While online, a cancelable
 * progress dialog is held up by a 60-second CountDownTimer that re-shows it every half second
 * until the user cancels, the timer ends or a type-1 load finishes.
 */
package solbevik.app22;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrgBrsItmDtl extends Fragment implements View.OnClickListener {
    static String TAG = "FrgBrsItmDtl";
    /**
     * This screen's load guard: 1 while its LoadLst is running, reset to 0 by the handler once
     * show_list is posted. A new screen does not wait for an old one's load.
     */
    public int bind_lst = 0;
    /**
     * Load type for the next onViewCreated: 1 makes the finished load close the dialog, while 0
     * leaves it to the timer or the user. Reload_lst resets it to 0 on every call, so a 1 applies
     * once.
     */
    public static int rld_typ = 0;
    View.OnClickListener mm = this;
    RelativeLayout ln_lst;
    List<HashMap<String, String>> wrdDataCollection;
    Binder_itm_dtl bindingData;
    TextView bt1, bt2;
    LinearLayout ll;
    Button btn1,btn2;
    ImageView img1,img2;

    MainActivity mActivity;

    CountDownTimer myCountDownTimer;
    RecyclerView rcy_list;
    ListView mlist;
    Parcelable lst_state = null;
    /**
     * Set by a user cancel, by the timer's end or by cancel_CountDown_Timer; while it is true,
     * timer ticks stop re-showing the dialog.
     */
    Boolean dcancel=false;
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView ");
        if (getActivity() instanceof MainActivity)
            mActivity = (MainActivity) getActivity();
        return inflater.inflate(R.layout.brsw_itm_dtl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dialog=new ProgressDialog(mActivity);
        // A cancel by the user is recorded in dcancel so the next tick leaves the dialog closed.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dcancel= true;
            }
        });
        ll = view.findViewById(R.id.mn_ly);
        ln_lst = view.findViewById(R.id.lin_lst);
        mlist = view.findViewById(R.id.ListView1);
        bt1 = view.findViewById(R.id.b_title1);
        bt2 = view.findViewById(R.id.b_title2);
        // The load starts before the dialog and timer exist, so with rld_typ 1 Reload_lst's own
        // cancel has nothing to stop. LoadLst's completion later calls cancel_CountDown_Timer,
        // which ends the timer started below and closes the dialog.
        Reload_lst(rld_typ);
        Log.d(TAG, "onCreateView Dtl Globalvar.isOnline(mActivity):"+ Globalvar.isOnline(mActivity));
        if (Globalvar.isOnline(mActivity)) {
            dialog.setMessage("Loading...");
            dialog.setCancelable(true);
            dialog.show();
            start_CountDown_Timer(60000,500,1);
        }
        Globalvar.overrideFonts(getContext(), ll);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen closes its loading dialog and stops the timer that re-shows it.
        cancel_CountDown_Timer();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * tme is the total run in ms and intr the tick spacing; only timer_function 1 does anything.
     * 60000 and 500 give about 120 ticks over one minute.
     */
    void start_CountDown_Timer(int tme,int intr,int timer_function){

        // The stop of the old timer also sets dcancel, so dcancel must be cleared after it or the
        // first tick would not show the dialog.
        cancel_CountDown_Timer();
        dcancel = false;
        // keeps the loading dialog shown until the timer ends or the user cancels it
        myCountDownTimer = new CountDownTimer(tme, intr) {
            public void onTick(long millisUntilFinished) {
                if (timer_function == 1) {

                    if (!dcancel) {
                        dialog.show();
                    }
                }
            }

            public void onFinish() {
                if (timer_function == 1) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        dcancel = true;
                    }
                }
            }
        }.start();

    }
    /**
     * Works before any timer exists because of the null check, and the dcancel flag keeps later
     * ticks from re-showing the dialog.
     */
    public void cancel_CountDown_Timer(){
        if (dialog.isShowing()) {
            dialog.dismiss();;
            dcancel = true;
        }
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    private void load_LevColl(){
        Log.d( "load_LevColl", "load_LevColl" );
        try {
            List<String> LibDtlList = glb_getWdata.ReadTxt2arr(mActivity, glb_getWdata.dtl_pst_id + ".txt");
            Log.d( "load_LevColl", "LibDtlList.length:" + LibDtlList.size());

            // A new list on each load, so a reload replaces the rows instead of appending to them.
            wrdDataCollection = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < LibDtlList.size(); i++) {
                HashMap<String, String> wrdDataList = new HashMap<String, String>();
                String s = LibDtlList.get(i);
                String[] sar = s.split("::");
                // A line with fewer than four fields is skipped; the lines after it still load.
                if (sar.length < 4) continue;
                Boolean f_loc = glb_getWdata.lib_file_ext( sar[3],glb_getWdata.dtl_pst_id);
                wrdDataList.put("M_ID", "" + i);
                wrdDataList.put("M_NM", sar[2]);
                wrdDataList.put("M_URL", sar[3]);
                wrdDataList.put("M_FNM", glb_getWdata.getFileName ( sar[3],glb_getWdata.dtl_pst_id));
                if (f_loc){
                    wrdDataList.put("M_F", "1");
                } else{
                    wrdDataList.put("M_F", "0");
                }

                wrdDataCollection.add(wrdDataList);
            }
        } catch (Exception e) {
            Log.e("load_LevColl exception ", "" + e.toString());
        }
        Log.d( "load_LevColl end ", "sz: " + wrdDataCollection.size());
    }

    /**
     * Runs on the main thread through mHandler and builds a new adapter over the current rows. A
     * saved scroll state in lst_state is applied once and then cleared.
     */
    private void show_list(){
        bindingData = new Binder_itm_dtl( mActivity,this,wrdDataCollection);
        try {
            mlist.setAdapter(bindingData);
            ln_lst.setVisibility(View.VISIBLE);

        }catch (Exception e) {
            Log.e("show_list err",""+e.toString());
        }

        mlist.setOnItemClickListener(

                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The row's LbT1 supplies the name as its text and the URL as its tag, so
                        // the adapter has to set that tag or toString fails.
                        TextView tv = view.findViewById(R.id.LbT1);
                        glb_getWdata.sel_dtl_nm = tv.getText().toString();
                        glb_getWdata.sel_dtl_url = tv.getTag().toString();
                        glb_exoplay.play_type=R.id.nav_player;
                        mActivity.ShowFragment(R.id.nav_player);
                        String cur_file= glb_getWdata.getFileName(glb_getWdata.sel_dtl_url, glb_getWdata.dtl_pst_id) ;
                        Log.d( TAG, "onItemClick: cur_file:" + cur_file);
                        Log.d( TAG, "onItemClick: ply_file_name:" + FrgPlayer.ply_file_name);
                        Boolean f_loc = glb_getWdata.lib_file_ext( glb_getWdata.sel_dtl_url,glb_getWdata.dtl_pst_id);
                        Log.d( TAG, "onItemClick: ply_file_name:" + FrgPlayer.ply_file_name + ", f_loc: " + f_loc);
                        // The player opens either way, but playback starts only when the file
                        // differs, ignoring case, from FrgPlayer.ply_file_name, so tapping the
                        // loaded track just shows the player.
                        if (!cur_file.equalsIgnoreCase(FrgPlayer.ply_file_name)){
                            if (f_loc) {
                                // play the locally stored copy
                                String fnm=glb_getWdata.sel_dtl_url.substring(glb_getWdata.sel_dtl_url.lastIndexOf('/') + 1, glb_getWdata.sel_dtl_url.length());
                                // fnm is the text after the last '/'. For a URL ending x/y/z.mp3
                                // the path becomes <Music>/<pckg_nm>/<dtl_pst_id>/z.mp3.
                                String loc_path= String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
                                loc_path= loc_path + "/" + MainActivity.pckg_nm + "/" + glb_getWdata.dtl_pst_id  + "/" + fnm;
                                glb_exoplay.file_ply_end = false;
                                glb_exoplay.play_stream(loc_path);
                            } else {
                                glb_exoplay.file_ply_end = false;
                                glb_exoplay.play_stream(glb_getWdata.sel_dtl_url);
                            }
                        }

                    }
                }
        );
        if (lst_state != null) {
            mlist.onRestoreInstanceState(lst_state);
            lst_state=null;
        }

        Log.d( "load_LevColl", "FrgBrsBookLevs" );
    }

    /**
     * qsTyp 1 closes the dialog and timer now and, through LoadLst, again when loading ends. A
     * call while bind_lst is 1 starts no second task, yet rld_typ is still reset.
     */
    public void Reload_lst (int qsTyp){
        Log.d( "FrgBrsLib_Data", "Reload_lst" );
        if (qsTyp==1) {cancel_CountDown_Timer();};
        if (bind_lst == 0) {
            bind_lst = 1;
            new LoadLst().execute(qsTyp + "");
        }
        rld_typ=0;
    }

    /**
     * onPreExecute sets arg2 to 1, and doInBackground parses the type into qsTyp and fills the
     * rows. onPostExecute, on the main thread, sends both in message 4400.
     */
    private class LoadLst extends AsyncTask<String, Void, String> {
        int qsTyp = 0;
        int lev = 0;
        int dd=0;
        int arg1 = 0;
        int arg2 = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            arg2 = 1;
            Log.d("LoadLst : " + bind_lst, "onPreExecute FrgBrsBooks");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                qsTyp = Integer.parseInt(params[0]);
                if (bind_lst == 1)  {
                    load_LevColl();
                }

            } catch (Exception e) {
                Log.d("LoadDbQs task Error dd:" + dd, ", " + e.toString());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Message m = mHandler.obtainMessage();
                m.what = 4400;
                m.arg2 = arg2;
                m.arg1 = qsTyp;
                mHandler.sendMessage(m);
                if (qsTyp == 1) {
                    cancel_CountDown_Timer();
                }
            } catch (Exception e)
            {
                Log.d("onPostExecute Error", ""+e.toString());
            }
        }
    }
    // 4400: list data loaded, show it
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // show_list is queued and bind_lst cleared right after, so the next Reload_lst can
            // start a fresh load.
            if (msg.what == 4400) {
                Log.d( "mHandler 1", "handleMessage" );
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show_list();
                    }
                });
                bind_lst = 0;
            }
            if (msg.arg1 == 2) {
                Log.d( "mHandler 2", "handleMessage" );
            }
        }
    };

}
