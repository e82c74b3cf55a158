/*
 * Stand-in, not an ad service: the shared behaviour of the AdMob and Audience Network stand-ins.
 * A load succeeds when the device is online and fails otherwise, reported on the main thread; a
 * banner is a plain view reading "Ad"; a full-screen ad is a plain dialog reading "Ad".
 */
package adstandin;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class AdStandIn {
    public static void load(Context context, Runnable loaded, Runnable failed) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(online ? loaded : failed);
    }

    public static void banner(TextView view, int heightDp) {
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.rgb(32, 32, 32));
        view.setBackgroundColor(Color.rgb(224, 224, 224));
        view.setMinHeight((int) (heightDp * view.getResources().getDisplayMetrics().density));
    }

    public static void show(Context context, Runnable shown, Runnable dismissed) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton("Close", null).create();
        dialog.setOnShowListener(d -> shown.run());
        dialog.setOnDismissListener(d -> dismissed.run());
        dialog.show();
    }
}
