/*
 * Opened from a notification, this activity reads the notificationId extra, cancels that
 * notification, sets Globalvar.shwAd and finishes inside onCreate.
 */
package solbevik.app22;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class NotificationOne extends Activity{
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.notification_one);

    Bundle extras = getIntent().getExtras();
    int notificationId = 0;
    // An intent with no extras leaves the id at 0, and getInt also returns 0 when the key is
    // absent.
    if (extras != null)
      notificationId = extras.getInt("notificationId");

    TextView text = findViewById(R.id.text1);

    //This removes the notification from the statusbar
    String ns = Context.NOTIFICATION_SERVICE;
    NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
    mNotificationManager.cancel(notificationId);
      Globalvar.shwAd = true;
      finish();
  }
}
