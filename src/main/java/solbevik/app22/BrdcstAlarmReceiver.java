/*
 * On any broadcast it shows a short toast and starts MainActivity as a new task. The new-task flag
 * is needed because a receiver's context is not an activity.
 */
package solbevik.app22;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class BrdcstAlarmReceiver extends BroadcastReceiver {
    String TAG="alrm_brcv";



    /**
     * Compares the class name with each running service's component class name and returns true at
     * the first match.
     */
    private boolean isMyServiceRunning(Context ctx ,Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Log.d(TAG,"onReceive: ");
        Toast.makeText(ctx,"onReceive :I'm running", Toast.LENGTH_SHORT).show();
        start_actvty(ctx);
    }

    private void start_actvty(Context ctx){
        Intent intent = new Intent();
        intent.setClassName(ctx.getPackageName(), MainActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);

    }

    public void broadcastSayonRadio( Context ctx) {
        Intent i = new Intent();
        i.setAction("com.y4dev.sayon_radio.CUSTOM_INTENT");
        // This flag lets the broadcast also reach apps that are in the stopped state.
        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        ctx.sendBroadcast(i);
    }

}
