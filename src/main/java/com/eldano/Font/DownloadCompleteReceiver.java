/*
 * Handles the system download-complete broadcast. It matches the download id to a row of the
 * online table, sets that row's download column to 1, and posts a notification that opens
 * DetailActivity for the row. Download ids are linked to rows through default SharedPreferences,
 * keyed by the id as a string and holding the row _id.
 */
package com.eldano.Font;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MySqlite mySqlite = new MySqlite(context);
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            SharedPreferences downid = PreferenceManager.getDefaultSharedPreferences(context);
            // A default of 0 means no stored mapping, so downloads this app did not record are
            // ignored; a row _id of 0 would be treated the same way.
            int idx = downid.getInt(String.valueOf(downloadId), 0);
            if (idx != 0) {
                Cursor cursor = mySqlite.Select("online", new String[]{"_id", "ch", "en"}, "_id=?", new String[]{String.valueOf(idx)});
                cursor.moveToNext();
                String ch = cursor.getString(cursor.getColumnIndex("ch"));
                // idx is an int read from preferences, so the concatenated SQL contains only a
                // number.
                mySqlite.exe("update online set download =1 where _id=" + idx);

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification nf = new Notification(R.drawable.ic_launcher, context.getString(R.string.downloadcomplete), System.currentTimeMillis());
                nf.flags = Notification.FLAG_AUTO_CANCEL;
                Intent it = new Intent(context, DetailActivity.class);
                it.putExtra("_id", idx);
                // The fixed request code and FLAG_UPDATE_CURRENT reuse one PendingIntent with its
                // extras replaced, so the notification opens the most recent row.
                PendingIntent pt = PendingIntent.getActivity(context, R.string.app_name, it, PendingIntent.FLAG_UPDATE_CURRENT);
                nf.setLatestEventInfo(context, context.getString(R.string.downloadcomplete), ch, pt);
                // The same id is used each time, so a new completion replaces the earlier
                // notification.
                nm.notify(R.string.app_name, nf);
                cursor.close();
                mySqlite.close();
            }
        }
    }


}
