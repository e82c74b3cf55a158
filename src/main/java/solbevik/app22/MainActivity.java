/*
 * Hosts a navigation drawer whose items swap one shared static fragment in a single container. The
 * static frgmnt_id records which screen is showing, and other methods read it before casting
 * fragment to that screen's concrete type. Background work reports back by posting codes through
 * Snd_mHandlerMsg to a main-looper handler: code 7000 routes to OnGetBlogDataEnd, 72000 counts one
 * downloaded file, and 58100 starts a web fetch when online. Player state changes drive the
 * toolbar play button through PlayerStateChange and change_play_btn. The static mAct is set in
 * onCreate and must exist before any handler message or static helper runs.
 */
package solbevik.app22;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.Player;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener  {
    public static String[] ad_data;
    private static String[] rd_cfg_data;
    /**
     * Start_Get_Images launches its two download tasks only while both of these flags are false.
     */
    public static Boolean
            get_file_task_bck = false,
            get_file_task_rd = false;
    /**
     * The static handler and static methods reach the activity only through this reference, which
     * is null until the first onCreate.
     */
    static MainActivity mAct;
    static NavigationView navigationView;
    static String
            rd_url = "";
    static Animation rotation,rotation2,rot3;
    public static Fragment fragment;
    /**
     * Reset to 0 by Start_Get_Images and raised by one for each 72000 message that reaches
     * DownloadFile_update.
     */
    public static int tot_dwn_file=0;
    static Boolean keep_dwn_loop = true,
        web_frgm = false;
    private static CountDownTimer ad_Timer = null;
    private static int ad_tmr_intrv = 5;
    private static int notificationIdOne = 121+Globalvar.rd_no;
    public static String pckg_nm = "pckg";
    /**
     * Cleared when the about or cprg screen is opened, and filled from a cached text file in
     * OnGetBlogDataEnd for results -1 and -2.
     */
    public static String sHtml = "";
    /**
     * Id of the screen set by the last ShowFragment call, with 0 meaning the start screen. The
     * casts in Cardclick, OnGetBlogDataEnd, download_update and btnExitClick rely on it matching
     * the real type of fragment.
     */
    public static int frgmnt_id = 1;
    static boolean active = true;
    /**
     * Stays null until onCreateOptionsMenu runs, so ShowFragment and change_play_btn wrap their
     * uses of it in try blocks.
     */
    public MenuItem playMenu;
    protected PowerManager.WakeLock mWakeLock;
    public static int get_img_loop_timer = 0;
    String stream_url = "http://www.app-vendor.example/radio_daily_program/rd_cfg.php?id="+Globalvar.rd_no;
    String ad_cfg_url = "http://www.app-vendor.example/andriod_apps/app_cfg.php?f=";
    public boolean  bCopy_new_images= false;
    static String TAG = "mn_actvy_";
    private int  ly_no = 0,
                ad_ser = 1;
    /**
     * Drawer item ids for the five submenu slots. Index i matches the preference keys
     * "submenu<i>_..." and sub_menu_url[i].
     */
    static int[] submn = {R.id.nav_sub1,R.id.nav_sub2,R.id.nav_sub3,R.id.nav_sub4,R.id.nav_sub5};
    private boolean stop_pause = false;
    Boolean bOnline = false;
    String lng = "en",Cntry = "";
    private PendingIntent pendingIntent;
    public static String DB_NAME = "ydev_app.db";
    public ProgressDialog dialog;
    /**
     * Bound to the main looper, so every branch runs on the UI thread even when the message was
     * sent from a background thread. A code matching none of the ifs, such as 57400, is ignored.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        String tg = "mHandler";
        @Override
        public void handleMessage(Message msg) {
            if (msg.what== 57300){
                try {
                    Log.d(tg + " 57300",msg.toString());
                }catch (Exception e){
                    Log.e(tg + "  Error:" + msg.what, "" + e.toString());
                }
            }

            if (msg.what== 58100){
                Log.d(tg + " 58100",msg.toString());
                // The web fetch runs only when online; offline, the 58100 message does nothing.
                if (Globalvar.isOnline(mAct)){
                    glb_getWdata.call_getWeb(mAct,1,"","");
                    change_images();
                }
            }
            // For this code, arg1 carries the load result and arg2 the load type.
            if (msg.what== 7000){
                OnGetBlogDataEnd(msg.arg1,msg.arg2);
            }
            if (msg.what== 72000){
                DownloadFile_update();
            }
    }

    };
    /**
     * Set to true when the progress dialog is cancelled; nothing shown here sets it back to false.
     */
    public Boolean dcancel = false;
    /**
     * Only indexes 0 to 4 are ever written, by addMenuItemInNavMenuDrawer.
     */
    static String sub_menu_url[] = new String[10];
    String submenu_url = "";
    private int numMessagesOne = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything can post to the handler, because ShowFragment(0) below reaches
        // bind_Btns, which can send a message whose branch dereferences mAct.
        mAct  = this;
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            Log.d(TAG, "onCreate: savedInstanceState == null");
        }else{
            Log.d(TAG, "onCreate: savedInstanceState <> null");

        }
            // A screen-dim wake lock is held from creation on, with no timeout, until onDestroy.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mata1");
            mWakeLock.acquire();
        dialog = new ProgressDialog(this);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dcancel= true;
            }
        });
       // If splitting the package name fails, pckg_nm keeps its default value "pckg".
       try {
            // Takes the last dot-separated part of the package name, so "x.y.z" gives "z" and
            // "solbevik.app22" gives "app22".
            String[] pckg = getPackageName().split("\\.");
            pckg_nm = pckg[pckg.length - 1];
        }catch (Exception e){
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        // Called after the listener is attached so the toolbar icon matches the drawer's current
        // open or closed state.
        toggle.syncState();
        AdUtil.Initi(mAct);

         rotation = AnimationUtils.loadAnimation(this,R.anim.rotate_refresh);
        rotation.setRepeatCount(Animation.INFINITE);
         rotation2 = AnimationUtils.loadAnimation(this,R.anim.rotate_rev2);
        rot3  = AnimationUtils.loadAnimation(this,R.anim.rotate_rev);
        rotation2.setRepeatCount(Animation.INFINITE);
        rot3.setRepeatCount(Animation.INFINITE);
        glb_anim.IntAnim(this);

        DwnManger.CreateDwnBrdRcv(this);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Shows the start screen. playMenu is still null at this point, so the visibility call
        // inside ShowFragment falls into its catch, and bind_Btns then either initialises the
        // player or refreshes the button.
        ShowFragment(0);
        glb_auto_update.Int(this);
    }

    /**
     * With write-storage permission already granted, the download starts at once. Otherwise an
     * explanation dialog is shown whose Yes button requests the permission, and the answer arrives
     * in onRequestPermissionsResult. Dismissing the dialog starts nothing.
     */
    public void checkForAccFilesPermission(){

        int hasStoragePermission =ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
        Log.e("show_prm","!= PackageManager.PERMISSION_GRANTED");

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(true);
        alert.setTitle(getString(R.string.s_prm_t));
        alert.setMessage(getString(R.string.s_prm_msg));
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
              ActivityCompat.requestPermissions(MainActivity.this,
                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                      STORAGE_PERMISSIONS);
              }});
        alert.create().show();
      } else{
          CrtDwn();
          Log.d("show_prm","already ok");
      }
    }
    /**
     * Request code that onRequestPermissionsResult matches to know the answer belongs to the
     * storage request.
     */
    static final int STORAGE_PERMISSIONS = 1234;
    @Override
    public void onRequestPermissionsResult(int requestcode,
                                           String permissions[],
                                           int[] grantresults) {
        super.onRequestPermissionsResult(requestcode, permissions, grantresults);
        switch (requestcode) {
            case STORAGE_PERMISSIONS: {

                // An empty result array, as when the request is interrupted, or a denial, leaves
                // the download unstarted.
                if (grantresults.length > 0 &&
                        grantresults[0] == PackageManager.PERMISSION_GRANTED) {
                    CrtDwn();
                }
            }
        }
    }

    /**
     * Forwards the click to the start screen. If the current fragment is not a FrgStart, the
     * ClassCastException is caught and only logged.
     */
    public void Cardclick (View view){
        Log.d(TAG,"Cardclick: "+view.getId());

        try {
            (( FrgStart)fragment).Cardclick(view);
        }catch (Exception e){
            Log.e(TAG,"  Error:," + e.toString());
        }

    }


    public void do_vibrate(int ms){
        Vibrator v = (Vibrator) MainActivity.mAct.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(ms);

    }
    /**
     * Copies the selected detail name, URL and post id from glb_getWdata into DwnManger and starts
     * the download. It is static so both permission paths can call it.
     */
    public static void CrtDwn() {
        DwnManger.sel_dtl_nm = glb_getWdata.sel_dtl_nm;
        DwnManger.StartDwn(glb_getWdata.sel_dtl_url, glb_getWdata.sel_dtl_nm, glb_getWdata.dtl_pst_id);
    }

    @Override
    public void onResume() {
        Log.d("dbg14", "bind_Btns: ");
        super.onResume();
    }
    /**
     * typ says which load finished: 5 means the radio config (the submenu is rebuilt and the
     * stream starts), 6 the about page, 4 web text. The library and detail reloads run whatever
     * typ is. Each cast depends on frgmnt_id matching the fragment's real type; a mismatch ends
     * in the catch.
     */
    private static void OnGetBlogDataEnd(int result,int typ) {
        Log.d(TAG + " OnGetBlogDataEnd", "prm1:" + result + "," + typ);
        try {
            if (typ == 5) {
                if (result == 1) {
                    glb_exoplay.rd_url = Globalvar.GetPref(mAct,"radio_url");
                }else {
                    glb_exoplay.rd_url = Globalvar.GetPref(mAct,"radio_url");
                }
                addMenuItemInNavMenuDrawer();
                glb_exoplay.play_stream(glb_exoplay.rd_url);
            }
            if (frgmnt_id == R.id.nav_lib) {
                Log.d(TAG,"OnGetBlogDataEnd FrgBrsLib_Data: Reload_lst");
                (( FrgBrsLib_Data)fragment).Reload_lst(1);
            }
            if (frgmnt_id == R.id.nav_dtl) {
                Log.d(TAG,"OnGetBlogDataEnd FrgBrsItmDtl: Reload_lst");
                (( FrgBrsItmDtl)fragment).Reload_lst(1);
            }
            if (typ == 6) {
                Globalvar.ivar2 = 5;
                if (frgmnt_id == R.id.nav_about) {
                    Log.d(TAG, "OnGetBlogDataEnd prm1:" + result + "," + typ);
                    (( FrgWeb)fragment).processFinish(typ);
                }
            }
            if (typ == 4) {
                Globalvar.ivar2 = 4;
                if (web_frgm) {
                    // For result -1 or -2 the page is read from the cached file "<pst_pg_id>.txt"
                    // before it is displayed.
                    if (result == -1 || result == -2) {
                     String cache_file  = Globalvar.pst_pg_id + ".txt";
                        sHtml = glb_getWdata.ReadTxt(mAct, cache_file);
                    }
                    (( FrgWeb)fragment).dispaly_html(result);
                }
            }
        }catch (Exception e){
            Log.e(TAG, "  OnGetBlogDataEnd Error:," + e.toString());

        }
    }

    /**
     * On the first call the player is not yet ready, so it is initialised and a 58100 message
     * makes the handler fetch web data. Later calls reapply the current playback state to the
     * toolbar button.
     */
    public void bind_Btns() {
            if (!glb_exoplay.ply_rdy) {
                glb_exoplay.IntiPlayer(this);
                Snd_mHandlerMsg(58100, 0, 0);
            } else {
                 PlayerStateChange(glb_exoplay.md_player.getPlaybackState());
                Snd_mHandlerMsg(57400, 0, 0);
            }
            update_txt();
        Log.d("play_type  ", " :" + glb_exoplay.play_type);
        Log.d("play_type  ", "frgmnt_id:" + frgmnt_id + ",");
    }

    private void update_txt() {
    }

    /**
     * Progress is passed on only while the player screen is showing; otherwise it is dropped.
     */
    public void download_update(int prc,Boolean done) {
        if (frgmnt_id == R.id.nav_player){
            (( FrgPlayer)fragment).Update_dwn(prc,done);
        }
    }

    public void unzip_ended() {
    show_snakText("unzip end.");
    }

    public void unzip_update(String s) {
        show_snakText("unzip : "+s);
    }

public void show_snakText(String txt){
    CoordinatorLayout view = findViewById(R.id.cnst_top);
    Snackbar.make(view,txt , Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

}
    /**
     * Each of the five slots is hidden first, then shown with its stored title and URL only when
     * the preference "submenu<i>_vs" equals "1", ignoring case. A hidden slot keeps whatever URL
     * sub_menu_url held before.
     */
    private static void addMenuItemInNavMenuDrawer() {
        Menu nav_Menu = navigationView.getMenu();
        for (int i = 0; i < 5; i++) {
            MenuItem item = nav_Menu.findItem(submn[i]);
            item.setVisible(false);
            if (Globalvar.GetPref(mAct,"submenu"+i+"_vs").equalsIgnoreCase("1")){
            item.setVisible(true);
            item.setTitle(Globalvar.GetPref(mAct,"submenu"+i+"_nm"));

                sub_menu_url[i] = Globalvar.GetPref(mAct,"submenu"+i+"_url");
            } else
                item.setVisible(false);
        }
    }
    /**
     * btn_type selects the button: 0 play, 1 stop, 2 hourglass. The click listener captures
     * btn_type, so every click acts on the state the button showed when it was set. playMenu is
     * null before onCreateOptionsMenu; that case ends in the catch.
     */
    private void change_play_btn(final int btn_type) {
        Log.d(TAG,"change_play_btn: "+btn_type+",glb_exoplay.play_type:"+glb_exoplay.play_type+",frgmnt_id:"+frgmnt_id);
        try {
        if (btn_type == 0) {
            if (frgmnt_id == R.id.nav_player){
                playMenu.setActionView(R.layout.imageview_paly_lib);
            }else
                playMenu.setActionView(R.layout.imageview_paly);
        }
        if (btn_type == 1) {
            if (frgmnt_id == R.id.nav_player){
                playMenu.setActionView(R.layout.imageview_stop);
            }else
                playMenu.setActionView(R.layout.imageview_stop_lib);

            playMenu.setActionView(R.layout.imageview_stop);
        }
        if (btn_type == 2) {
            playMenu.setActionView(R.layout.imageview_hglass);
        }

            // A listener is attached for every button type, the hourglass included. Each click
            // reads radio_url from preferences again before toggling playback.
            playMenu.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: kk:" + btn_type + ",MainActivity.rd_url : " + rd_url);
                    if (btn_type == 0) {
                        change_images();
                    }
                    glb_exoplay.rd_url = Globalvar.GetPref(mAct,"radio_url");
                    glb_exoplay.play_stop_audio(glb_exoplay.play_type);
                    Log.d(TAG, "onClick: ");
                }
            });
            // When stop is shown on the start screen and play_type is not 0, playback is switched
            // to type 0 and ply_w_rdy is set.
            if (btn_type == 1 && frgmnt_id == 0 && glb_exoplay.play_type != 0) {
                glb_exoplay.play_stop_audio(0);
                glb_exoplay.ply_w_rdy = true;
            }
        }catch (Exception e){
            Log.e("change_play_btn err ", e.toString());
        }

    }


    /**
     * Ready shows stop, buffering the hourglass and idle play. Any other value leaves the button
     * unchanged.
     * The player screen receives every state.
     */
    public void PlayerStateChange(int playbackState) {
        Log.d(TAG, "PlayerStateChange: "+playbackState);

        if (frgmnt_id == R.id.nav_player){
            (( FrgPlayer)fragment).player_chagne(playbackState);
        }
        if (playbackState == Player.STATE_READY) {
            change_play_btn(1);
        } else if (playbackState == Player.STATE_BUFFERING) {
            change_play_btn(2);
        } else if (playbackState == Player.STATE_IDLE) {
            change_play_btn(0);
        }

    }
    public void PlayerErr() {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isHeld check keeps release from being called on a lock that is no longer held, which
        // would throw.
        if (mWakeLock.isHeld()) mWakeLock.release();


    }
    @Override
    public void onBackPressed() {
        Log.d(TAG,"onBackPressed frgmnt_id: "+frgmnt_id );
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            btnExitClick(0);
        }
    }

    /**
     * Yes stops the player, cancels the notification, frees the download receiver, finishes the
     * activity and then ends the whole process with System.exit(0). No only closes the dialog.
     */
    private void extDialoge() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.s_end))
                .setMessage(getString(R.string.s_cnfrm_ext))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {

                        glb_exoplay.md_player.stop();
                        String ns = Context.NOTIFICATION_SERVICE;

                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
                        mNotificationManager.cancel(notificationIdOne);
                        DwnManger.free_rcv();

                        finish();
                        System.exit(0);
                    }})
                .setNegativeButton("No", null).show();
    }
    /**
     * A non-zero force_exit sets frgid to 0, which matches no branch, so the exit dialog always
     * appears.
     * Back order: web pages go to the start screen when bck_pressed returns true, detail goes to
     * library, library and privacy go to start, player goes to detail.
     */
    public void btnExitClick(int force_exit) {
        int frgid = frgmnt_id;
        if (force_exit != 0)
            frgid = 0;

        Log.d(TAG,"btnExitClick frgmnt_id:"+frgid+", R.id.nav_web:"+R.id.nav_web);
        if (
                frgid == R.id.nav_about ||
                        frgid == R.id.nav_web ||
                        frgid == R.id.nav_face ||
                        frgid == R.id.nav_cprg
                ) {
            Log.d(TAG,"nav_web:" );
            // Every id in this branch creates a FrgWeb in ShowFragment. Submenu pages and nav_back
            // are not listed, so pressing back from them falls through to the exit dialog.
            Boolean leave_page = (( FrgWeb) fragment).bck_pressed();
            if (leave_page) {
                ShowFragment(0);
            }

        } else if (frgid == R.id.nav_dtl) {
            ShowFragment(R.id.nav_lib);
        }
        else if (
                 frgid == R.id.nav_lib ||
                 frgid == R.id.nav_prv
                 ) {
                    ShowFragment(0);
        } else {
            if (frgid == R.id.nav_player) {
                // The reload type is set before the detail screen is created, so the new screen
                // can read it.
                FrgBrsItmDtl.rld_typ = 1;
                ShowFragment(R.id.nav_dtl);
            } else {
                extDialoge();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG,"onCreateOptionsMenu: ");
        getMenuInflater().inflate(R.menu.main, menu);
        // The button shows the hourglass until the player reports a state through
        // PlayerStateChange.
        playMenu = menu.findItem(R.id.action_play);
        change_play_btn(2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings is consumed here with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // About and the five submenu items all open the web screen, after showing a snackbar.
        if (id == R.id.nav_about || id == R.id.nav_sub1 || id == R.id.nav_sub2 || id == R.id.nav_sub3 || id == R.id.nav_sub4 || id == R.id.nav_sub5) {
            show_snakText("nav_cprg2");
            ShowFragment(id);
        } else if (id == R.id.nav_back) {
            ShowFragment(0);
        } else if (id == R.id.nav_prv) {
            ShowFragment(id);
        } else if (id == R.id.nav_web) {
            ShowFragment(id);
        } else if (id == R.id.nav_face) {
            ShowFragment(id);
        } else if (id == R.id.nav_share) {
            Globalvar.share_ap(this);
        }else if (id == R.id.nav_end) {
            btnExitClick(1);
        }else if (id == R.id.nav_more_app) {
            Globalvar.show_google_play_apps(this);
        }else if (id == R.id.nav_rate) {
            Globalvar.rate_app(this);
        }
        else if (id == R.id.nav_lib) {
            ShowFragment(id);
        }
        // The drawer is closed after every item, including exit, where the confirmation dialog is
        // already showing.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * frgmnt_id is set first, then the fragment is built, swapped into the container, and
     * bind_Btns runs last. Web-type ids first release the previous fragment through free_res; if
     * the previous fragment is not a FrgWeb, the cast fails and is caught. They then create a
     * FrgWeb and set web_frgm. Id 0 and nav_back then replace that FrgWeb with a FrgStart. An id
     * matching no branch commits the previous instance again.
     */
    public void ShowFragment(int id) {
        try {

                playMenu.setVisible(true);
        }catch (Exception e){
            Log.d("ShowFragment ", "loadAd err:"+e.toString());
        }

        frgmnt_id = id;
        Log.d(TAG,"ShowFragment id:"+id+" ,frgmnt_id: "+frgmnt_id);
        if (id == R.id.nav_about ||
                id == R.id.nav_web ||
                id == R.id.nav_face ||
                id == R.id.nav_cprg ||
                id == 0 ||
                id == R.id.nav_back ||
                id == R.id.nav_prv ||
                id == R.id.nav_sub1 || id == R.id.nav_sub2 || id == R.id.nav_sub3 || id == R.id.nav_sub4 || id == R.id.nav_sub5) {
            try {
              if (fragment !=null ){
                  (( FrgWeb)fragment).free_res();
              }
            }catch (Exception e){
                Log.d("FrgWeb free_res", "loadAd err:"+e.toString());
            }
            fragment = new FrgWeb();
            web_frgm = true;
            if (id == R.id.nav_about) {
                Globalvar.ivar2 = 5;
                sHtml = "";
            }else
            if (id == R.id.nav_cprg) {
                Globalvar.ivar2 = 6;
                sHtml = "";
            } else if (id == R.id.nav_web) {
                 Globalvar.web_url = "http://www.radio-station.example/";
            } else if (id == R.id.nav_prv) {
                 Globalvar.web_url = "http://www.app-vendor.example/and_privacy/privacy.html";
            } else if (id == R.id.nav_face) {
                Globalvar.web_url = "https://www.facebook.com/example.station.page/";
            } else if (id == R.id.nav_sub1 ||
                    id == R.id.nav_sub2 ||
                    id == R.id.nav_sub3 ||
                    id == R.id.nav_sub4 ||
                    id == R.id.nav_sub5   ){
                for (int ii =0;ii<5;ii++)
                {
                    // The URL comes from the slot whose menu id matches, as filled in by
                    // addMenuItemInNavMenuDrawer.
                    if(id == submn[ii]){
                        Globalvar.web_url = sub_menu_url[ii];
                    }
                }
                    }else                if (id == 0 || id == R.id.nav_back) {
                fragment = new FrgStart();
            }
        }
        if (id == R.id.nav_lib) {
            fragment = new FrgBrsLib_Data();
        }
        if (id == R.id.nav_dtl) {
            fragment = new FrgBrsItmDtl();
        }

        if (id == R.id.nav_player) {
            fragment = new FrgPlayer();
        }
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_in_from_bottom,R.anim.fragment_slide_out_to_right);
            fragmentTransaction.setCustomAnimations(
                    R.anim.enter, // enter
                    R.anim.exit, // exit
                    R.anim.pop_enter, // popEnter
                    R.anim.pop_exit);
            fragmentTransaction.replace(R.id.container1, fragment);

            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.e("SelectScreen err ", "" + e.getMessage());
        }
        bind_Btns();
    }


    /**
     * Both tasks run in parallel on the shared thread pool. If either flag is already set, nothing
     * starts and the counters are left unchanged.
     */
    public static void Start_Get_Images() {
        if (!get_file_task_bck && !get_file_task_rd) {
            try {
                tot_dwn_file =0;
                get_img_loop_timer=0;
                new DownloadFileAsync_bck(mAct)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new DownloadFileAsync_Rd(mAct)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                Log.e("Start_Laod_Images", "e: " + e.getMessage());

            }
        }
    }

    private static void change_images() {
        Log.e("change_images", "frgmnt_id: " + frgmnt_id);
    }

    /**
     * The count is logged as a percentage of 20. For example, 5 messages give 5 × 100.0 / 20.0 =
     * 25.00. The count has no cap, so 30 messages log 150.00.
     */
    public static void DownloadFile_update() {
        try {

            tot_dwn_file += 1;
            double prc = (tot_dwn_file*100.0) / (20.0 );
            Log.d("DownloadFile_update", String.format("%.2f", prc) + ", " + "" + 30);
        }catch (Exception e){
            Log.e("DownloadFile_update", "e: " + e.getMessage());
        }

    }


    /**
     * The message is posted to the main-looper handler, so a background caller's code is handled
     * on the UI thread. arg1 and arg2 pass through unchanged; for code 7000, OnGetBlogDataEnd
     * reads them as result and typ.
     */
    public static void Snd_mHandlerMsg(int wht,int arg1,int arg2) {
        Log.d("mHandler","Snd_mHandlerMsg:"+wht+ ","+ arg2);
        Message msg = mHandler.obtainMessage();
        msg.what = wht;
        msg.arg1= arg1;
        msg.arg2 = arg2;
        mHandler.sendMessage(msg);

    }
}
