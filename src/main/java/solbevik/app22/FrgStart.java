/*
 * Shows the start screen, whose cards either open another screen through MainActivity.ShowFragment
 * or toggle radio playback. onViewCreated makes this fragment the click listener for the children
 * of the main layout and clears FrgPlayer's static file name. Cardclick adds a 30 ms vibration
 * before sending the view to the same onClick switch.
 */
package solbevik.app22;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class FrgStart extends Fragment implements View.OnClickListener {

    private static String TAG = "FrgStart_";
    MainActivity mActivity;
    Button b1, bSnd;
    ImageView img_rd;

    LinearLayout ll;
    View.OnClickListener mm = this;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getActivity() instanceof MainActivity) {
            mActivity = (MainActivity) getActivity();
        }

        View view = inflater.inflate(R.layout.activity_start, container, false);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ll = view.findViewById(R.id.mn);
        Globalvar.SetChildrenClickLstner(mm, ll);

        // ply_file_name is static, so without this a name set by an earlier player screen would
        // still be there.
        FrgPlayer.ply_file_name = "";

    }

    public void Cardclick(View view) {
        Log.d(TAG, "Cardclick: " + getResources().getResourceEntryName(view.getId()));
        mActivity.do_vibrate(30);
        onClick(view);
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick: " + view.getId());

        switch (view.getId()) {

            case R.id.crd01:
                mActivity.ShowFragment(R.id.nav_about);
                break;

            case R.id.crd02:

                // The stream address is read from the "radio_url" preference into
                // glb_exoplay.rd_url before toggling, so playback uses the saved station; 0 is
                // passed instead of a navigation id.
                glb_exoplay.rd_url = Globalvar.GetPref(mActivity, "radio_url");
                glb_exoplay.play_stop_audio(0);

                break;

            case R.id.crd05:
                Log.d(TAG, "onClick: ShowFragment(R.id.nav_web):" + R.id.nav_web);
                mActivity.ShowFragment(R.id.nav_web);
                break;

            case R.id.crd06:
                mActivity.ShowFragment(R.id.nav_face);
                break;

            default:
                break;
        }
    }
}
