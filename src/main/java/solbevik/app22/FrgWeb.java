/*
 * Shows web content in a WebView under a progress dialog driven by a one-minute timer.
 * onViewCreated either loads Globalvar.web_url or, when Globalvar.ivar2 is 5 or 6, asks
 * glb_getWdata.call_getWeb to fetch one post element. That HTML comes back through processFinish
 * or dispaly_html, which render MainActivity.sHtml and reset ivar2 to 0. The timer ticks every 500
 * ms and shows the dialog again until dcancel is set by page finish, user cancel or the timer's
 * end. Load errors switch to a bundled offline page, and free_res must come last because it
 * destroys the WebView and nulls mWebView.
 */
package solbevik.app22;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import org.jsoup.select.Elements;

public class FrgWeb extends Fragment implements View.OnClickListener
{
    static String d_tag="FrgWeb";
    RelativeLayout ll;
    Button b1, bSnd;
    public static MainActivity mActivity;
    String sOffline, mCurrentUrl;
    WebView mWebView;



    private boolean bReceivedError=false;
    View.OnClickListener mm = this;
    private static CountDownTimer myCountDownTimer;


    private static Boolean getWebBuzzy=false;
    private static Elements html_info;
    private static ProgressDialog dialog;
    String mUrl="";
    /**
     * Once true, timer ticks stop showing the dialog again; start_CountDown_Timer sets it back to
     * false.
     */
    static Boolean dcancel = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getActivity() instanceof MainActivity) {
            mActivity = (MainActivity) getActivity();
        }

        View view = inflater.inflate(R.layout.activity_web, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebView = view.findViewById(R.id.webView1);
        ll = view.findViewById(R.id.mainmenu);
        dialog = new ProgressDialog(mActivity);
        // A user cancel sets dcancel so that the next tick does not show the dialog again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel (DialogInterface arg0)
            {
                dcancel=true;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        bReceivedError=false;
        sOffline = "file:///android_asset/offline.htm";

        //Clearing Cache and history of webview
        mWebView.clearCache(true);
        mWebView.clearHistory();
        Log.d(d_tag,"Globalvar.web_url:"+Globalvar.web_url);
        // The timer is started before any load so that the dialog reports progress from the first
        // tick.
        start_CountDown_Timer(1000*60,500,1);

        dialog.setMessage("Loading...");
        dialog.setCancelable(true);
        dialog.show();
        // For these two values the page is not loaded by URL: pst_pg_id records the element id,
        // and the content arrives later through processFinish or dispaly_html.
        if(Globalvar.ivar2 == 5)
        {
            Globalvar.pst_pg_id = "post-body-5162887406944238203";
            glb_getWdata.call_getWeb(mActivity, 4, "https://radio-blog.example/2019/09/blog-post.html", "post-body-5162887406944238203");
        }else
        if(Globalvar.ivar2 == 6)
        {
            Globalvar.pst_pg_id = "post-body-4234942795571366149";
            glb_getWdata.call_getWeb(mActivity, 4, "https://radio-blog.example/2019/10/blog-post_25.html?m=1", "post-body-4234942795571366149");
        }else
        {
            mWebView.loadUrl(Globalvar.web_url);
        }


        // Links are then loaded inside this WebView. mCurrentUrl records only URLs routed through
        // shouldOverrideUrlLoading, not the first load.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same url requested again: go back instead of reloading it
                if (mCurrentUrl != null && url != null && url.equals(mCurrentUrl)) {
                    mWebView.goBack();
                    return true;
                }

                view.loadUrl(url);
                mCurrentUrl = url;
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.clearCache(true);

                //If the progress dialog is still visible then hide it
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dcancel = true;
                }


            }

            public void onProgressChanged(WebView view, int progress) {
                 dialog.show();
            }

            /**
             * On load error show the offline page.
             */
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                System.out.println("Err errorCode :" + errorCode);
                System.out.println("Err description :" + description);
                // The flag stays set for the life of this view, so bck_pressed no longer steps
                // through history after any error.
                bReceivedError = true;
                mWebView.loadUrl(sOffline);
            }
        });

    }

    /**
     * Returns false when it used the back press to go back a page; true leaves the press to the
     * caller.
     */
    public boolean bck_pressed(){

       if(mWebView.canGoBack()&&!bReceivedError) {
           mWebView.goBack();
           return false;
       }
       else return true;

        }

    public void free_res(){
       cancel_CountDown_Timer();

        myCountDownTimer = null;
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearView();
        mWebView.destroy();
        mWebView = null;

        }

    /**
     * Only timerFunction 1 drives the dialog.
     */
    void start_CountDown_Timer(final int int_time,int mInterval, final int timerFunction) {
        Log.d(d_tag,"start_CountDown_Timer");
        cancel_CountDown_Timer();
        dcancel=false;
        myCountDownTimer = new CountDownTimer(int_time, mInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(timerFunction == 1) {
                    Log.d (d_tag,"dialog.isShowing():" + dialog.isShowing()+","+mWebView.getProgress());
                    if (!dcancel)
                        {
                        dialog.show();
                    }
                       // Dismissing at 96% does not set dcancel, so the next tick shows the dialog
                       // again unless page finish or a user cancel has set it. With ivar2 equal to
                       // 5 this dismissal is skipped and the dialog stays until the fetch
                       // completes.
                       if(dialog.isShowing())
                        dialog.setMessage("Loading..."+mWebView.getProgress()+"%");
                        if (mWebView.getProgress() >= 96&&Globalvar.ivar2 != 5) {
                       dialog.dismiss();
                    }
                }
            }
            @Override
            public void onFinish() {

                // After the full minute the dialog is closed and dcancel set, whatever the load
                // progress.
                if(timerFunction == 1) {

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        dcancel=true;
                    }

                }
            }
        }.start();
    }

    /**
     * Closes the dialog and stops the timer. Exceptions, such as a dialog not yet created because
     * onViewCreated has not run, are logged rather than thrown.
     */
    public void cancel_CountDown_Timer() {
        try{
            dialog.dismiss();
            Log.d("GetBlogData","cancel_CountDown_Timer: "+dialog.isShowing());
            if(dialog.isShowing()){
                dialog.dismiss();
                dcancel=true;
            }
            if(myCountDownTimer != null){
                myCountDownTimer.cancel();

            }}catch (Exception e){
                Log.d("FrgWeb free_res","cancel_CountDown_Timer:"+e.toString());


        }
    }

    /**
     * Renders the fetched HTML with an empty base URL and no history URL. Resetting ivar2 to 0
     * makes the next opening load Globalvar.web_url directly.
     */
    public void processFinish(int tVal){
        Log.d("GetBlogData","processFinish");
        mWebView.loadDataWithBaseURL("", MainActivity.sHtml, "text/html", "UTF-8", "");
        cancel_CountDown_Timer();
        Globalvar.ivar2 = 0;
    }

/**
 * Has the same body as processFinish.
 */
public void dispaly_html(int tVal){
    Log.d("GetBlogData","processFinish");
   mWebView.loadDataWithBaseURL("", MainActivity.sHtml, "text/html", "UTF-8", "");
    cancel_CountDown_Timer();
    Globalvar.ivar2 = 0;
}
    @Override
    public void onClick(View view) {

    }
}
