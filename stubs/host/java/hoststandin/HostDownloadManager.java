/*
 * Stand-in for the device's DownloadManager under Robolectric: Robolectric's query cursor answers
 * getInt only for the status column, where a device's cursor answers it for the byte counts too,
 * which the app reads to show its download progress.
 */
package hoststandin;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {
    @Override
    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public int getInt(int column) {
                int value = super.getInt(column);
                return value != 0 ? value : (int) getLong(column);
            }
        };
    }
}
