/*
 * Shows the library list read from lib_list.txt and, on a tap, records the chosen entry and opens
 * the detail screen. Loading follows a set path: LoadLst splits the file in the background, then
 * message 4400 to mHandler runs show_list on the main thread and clears bind_lst. The loading
 * dialog and its dcancel flag belong to MainActivity, so a cancel of that dialog from anywhere
 * also stops this screen's timer from re-showing it. Network state and glb_getWdata.rd_lib_lst
 * decide whether the dialog waits for the timer or closes with the load.
 */
package solbevik.app22;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrgBrsLib_Data extends Fragment implements View.OnClickListener {
    static String TAG = "FrgBrsLib_Data";
    /**
     * This screen's load guard, kept apart from FrgBrsItmDtl's and from an earlier library
     * screen's, so each list loads on its own.
     */
    public int bind_lst = 0;
    View.OnClickListener mm = this;
    RelativeLayout ln_lst;
    List<HashMap<String, String>> wrdDataCollection;
    Binder_lib_list bindingData;
    TextView bt1, bt2;
    LinearLayout ll;
    MainActivity mActivity;
    CountDownTimer myCountDownTimer;
    RecyclerView rcy_list;
    ListView mlist;
    Parcelable lst_state = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView ");
        if (getActivity() instanceof MainActivity)
            mActivity = (MainActivity) getActivity();
        return inflater.inflate(R.layout.brsw_lib_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ll = view.findViewById(R.id.mn_ly);
        ln_lst = view.findViewById(R.id.lin_lst);

        Globalvar.SetChildrenClickLstner(mm, ll);
        mlist = view.findViewById(R.id.ListView1);

        bt1 = view.findViewById(R.id.b_title1);
        bt2 = view.findViewById(R.id.b_title2);
        // Hidden until show_list makes it visible.
        ln_lst.setVisibility(View.INVISIBLE);
        mActivity.dialog.setMessage("Loading..");
        mActivity.dialog.show();

        Globalvar.overrideFonts(getContext(), ll);

        Log.d(TAG,"Globalvar.isOnline(mActivity):"+Globalvar.isOnline(mActivity));
        // Online with rd_lib_lst false starts call_getWeb mode 2, the 60 s timer and a type-0
        // load, so the dialog stays until cancel or timeout. The other two cases use a type-1
        // load, whose Reload_lst dismisses the dialog shown above at once.
        if (Globalvar.isOnline(mActivity)) {
            mActivity.dialog.setMessage("Loading...");
            mActivity.dialog.setCancelable(true);
            mActivity.dialog.show();
            if (!glb_getWdata.rd_lib_lst) {
                glb_getWdata.call_getWeb(mActivity, 2, "", "");
                start_CountDown_Timer(60000, 500, 1);
                Reload_lst(0);
            } else {
                Reload_lst(1);
            }
        } else {
            Reload_lst(1);
        }
        // Runs on every view creation, whichever branch was taken above.
        glb_getWdata.call_getWeb(mActivity, 2, "", "");
        // check for external storage permissions
        mActivity.checkForAccFilesPermission();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen closes the loading dialog and stops the timer that re-shows it.
        cancel_CountDown_Timer();
    }




    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }



    /**
     * Same timer as the detail list, but it acts on the activity's dialog and dcancel. Stopping
     * the previous timer sets dcancel, so it is cleared after that call.
     */
    void start_CountDown_Timer(int tme,int intr,int timer_function){

        cancel_CountDown_Timer();
        mActivity.dcancel = false;
        // keeps the loading dialog shown until the timer ends or the user cancels it
        myCountDownTimer = new CountDownTimer(tme, intr) {
            public void onTick(long millisUntilFinished) {
                if (timer_function == 1) {
                    Log.d(TAG,"onTick: "+mActivity.dialog.isShowing()+","+mActivity.dcancel);
                    if (!mActivity.dcancel) {mActivity.dialog.show();}
                }
            }

            public void onFinish() {
                if (timer_function == 1) {
                    if (mActivity.dialog.isShowing()) {
                        mActivity.dialog.dismiss();
                        mActivity.dcancel = true;
                    }
                }
            }
        }.start();

    }
    /**
     * The null check lets this run before any timer exists, as on the offline path.
     */
    public void cancel_CountDown_Timer(){
        Log.d(TAG,"cancel_CountDown_Timer: ");
        if (mActivity.dialog.isShowing()) {
            mActivity.dialog.dismiss();;
            mActivity.dcancel = true;
        }
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    /**
     * Background step: each "::"-split line gives field 1 as the name, field 2 as the URL and
     * field 3 as the id in M_PID. M_ID is the line index, so skipped lines leave gaps.
     */
    private void loadList() {
        Log.d (TAG,"loadList");
        try {
            Log.d (TAG,"loadList ReadTxt2arr:");
            List<String> LibList = glb_getWdata.ReadTxt2arr(mActivity, "lib_list.txt");
            Log.d (TAG,"loadList LibList.length:" + LibList.size());
            wrdDataCollection = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < LibList.size(); i++) {
                HashMap<String, String> wrdDataList = new HashMap<String, String>();
                String s = LibList.get(i);
                String[] sar = s.split("::");
                // A line with fewer than four fields is skipped; the lines after it still load.
                if (sar.length < 4) continue;
                wrdDataList.put("M_ID", "" + i);
                wrdDataList.put("M_NM", sar[1]);
                wrdDataList.put("M_URL", sar[2]);
                wrdDataList.put("M_PID", sar[3]);
                wrdDataCollection.add(wrdDataList);
            }
        } catch (Exception e) {
            Log.e (TAG,"loadList exception " + e.toString());
        }
        Log.d (TAG,"loadList end sz: " + wrdDataCollection.size());
    }

    private void show_list(){
        Log.d( TAG,"show_list: " );
        bindingData = new Binder_lib_list( mActivity,this,wrdDataCollection);
        try {
            mlist.setAdapter(bindingData);
            ln_lst.setVisibility(View.VISIBLE);

        }catch (Exception e) {
            Log.e(TAG, "show_list err " +e.toString());
        }

        mlist.setOnItemClickListener(

                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Name comes from LbT1's text, URL from LbT1's tag and id from LbT2's
                        // text. The id goes to dtl_pst_id, which names the file FrgBrsItmDtl
                        // reads.
                        TextView tv = view.findViewById(R.id.LbT1);
                        glb_getWdata.sel_lib_nm = tv.getText().toString();
                        String sel_lib_url = tv.getTag().toString();

                        TextView tvid = view.findViewById(R.id.LbT2);
                        glb_getWdata.dtl_pst_id = tvid.getText().toString();
                        // A URL equal to "url" in any case stops here with name and id already
                        // recorded. Any other URL calls call_getWeb mode 3 with URL and id, then
                        // opens nav_dtl.
                        if (!sel_lib_url.equalsIgnoreCase("url")) {
                            // call api
                            glb_getWdata.call_getWeb(mActivity, 3, sel_lib_url, glb_getWdata.dtl_pst_id);
                            mActivity.ShowFragment(R.id.nav_dtl);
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
     * qsTyp 1 closes the dialog and timer immediately, and a call while a load is running starts
     * no second task.
     */
    public void Reload_lst (int qsTyp){
        Log.d( TAG, "Reload_lst cancel_dialoge:" + qsTyp );
        if (qsTyp==1) {cancel_CountDown_Timer();};
        if (bind_lst == 0) {
            bind_lst = 1;
            new LoadLst().execute(qsTyp + "");
        }
    }

    /**
     * onPostExecute sends qsTyp as arg1 and 1 as arg2 in message 4400, then for type 1 closes the
     * dialog again.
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
            Log.d(TAG, "LoadLst onPreExecute FrgBrsBooks bind_lst " + bind_lst);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                qsTyp = Integer.parseInt(params[0]);
                if (bind_lst == 1)  {
                    loadList();
                }

            } catch (Exception e) {
                Log.d(TAG, "LoadLst task Error dd:" + dd + " , " + e.toString());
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
                Log.d(TAG, " LoadLst onPostExecute Error " + e.toString());
            }
        }
    }
    // 4400: list data loaded, show it
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4400) {
                Log.d( TAG, "mHandler 4400  handleMessage" );
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show_list();
                    }
                });
                // Cleared once show_list is queued, so a later Reload_lst can start another load.
                bind_lst = 0;
            }
            if (msg.arg1 == 2) {
                Log.d( TAG, "mHandler 4400 arg1=2handleMessage" );
            }
        }
    };

}
