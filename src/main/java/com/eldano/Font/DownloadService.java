/*
 * Downloads the zipped font for one row of the online table, shows its progress in a status-bar
 * notification, unpacks it into a folder named after the font's en value, and marks the row as
 * downloaded. onStartCommand reads the row, posts an ongoing notification and starts a worker
 * thread that runs download_file. download_file starts a second thread that posts progress
 * messages every two seconds while msg1 stays true. All notification and toast work goes through
 * handler, which uses message 1 for progress, 2 for success and 3 for failure. The three threads
 * share the byte count, percent and msg1 fields.
 */
package com.eldano.Font;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadService extends Service {
	/**
	 * Built before onCreate runs; the constructor only keeps the context, and the database is
	 * opened anew by each query.
	 */
	MySqlite mySqlite = new MySqlite(this);
	NotificationManager notificationManager;
	Notification notification;
	/**
	 * fileSize is the connection's Content-Length, which is -1 when the server does not send one.
	 */
	int _id, fileSize;
	String fullUrl, ch, en, url;
	int downLoadFileSize = 0;
	Context context = this;
	/**
	 * Whole-number share of fileSize written so far, set by the download loop and shown by the
	 * handler.
	 */
	int percent = 0;

	/**
	 * A Handler built with no looper binds to the thread that creates the service, which is the
	 * main thread, so worker threads can post here to touch notifications and toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// An update that arrives after the download has ended would bring its notification back
				if (!msg1)
					break;
				System.out.println("result" + percent);
				// Reuses the RemoteViews built in onStartCommand; with fileSize 1024000 and 512000
				// bytes written, the bar is drawn half full beside "50%", and notifying id 0 again
				// replaces the ongoing notification.
				RemoteViews contentView = notification.contentView;
				contentView.setProgressBar(R.id.notificationProgress, fileSize,
						downLoadFileSize, false);
				contentView.setTextViewText(R.id.notificationPercent,percent + "%");
				notificationManager.notify(0, notification);
				break;
			case 2:
				notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				CharSequence tickerText = "下载完成";
				long when = System.currentTimeMillis();
				// This local shadows the notification field; message 1 will not touch the field
				// again, because msg1 is already false when message 2 is sent.
				Notification notification = new Notification(
						android.R.drawable.stat_sys_download_done, tickerText,
						when);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				CharSequence contentTitle = "下载完成-" + ch;
				CharSequence contentText = "文件下载完成,请进入本地字体进行安装";
				Intent intent = new Intent(context, BendiActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context,
						0, intent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				notificationManager.notify(0, notification);
				Toast.makeText(context, "文件下载完成,请进入本地字体进行安装",Toast.LENGTH_LONG).show();
				// _id is an int, so the concatenated statement holds only digits; close() shuts
				// the database that exe opened.
				mySqlite.exe("update online set download='1' where _id="+ String.valueOf(_id));
				mySqlite.close();
				break;
			case 3:
				notificationManager.cancel(0);
				Toast.makeText(context, "下载出错,请重试",Toast.LENGTH_LONG).show();
				stopSelf();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MobclickAgent.onError(this);
		// The system passes a null intent when it restarts a sticky service after its process was
		// killed; in that case the service stops instead of resuming.
		if (intent != null) {
			Log.i("LocalService", "Received start id " + startId + ": "
					+ intent);
			System.err.println(intent.getExtras().getInt("_id"));
			// One download at a time, as the detail screen tells the user: the fields below belong
			// to the download that is running.
			if (downloading)
				return START_STICKY;
			downloading = true;
			_id = intent.getExtras().getInt("_id");
			// If no row matches, ch, en and url keep their earlier values, which are null on the
			// first start.
			Cursor cursor = mySqlite.Select("online",
					new String[] { "_id", "ch", "en", "url" }, "_id=?",
					new String[] { String.valueOf(_id) });
			if (cursor.moveToNext()) {
				ch = cursor.getString(cursor.getColumnIndex("ch"));
				en = cursor.getString(cursor.getColumnIndex("en"));
				url = cursor.getString(cursor.getColumnIndex("url"));
			}
			cursor.close();

			new Thread() {
				public void run() {
					// With a stored base B and en "Hei", the URL is B + "Hei.zip"; if the key is
					// missing, getString returns "1", giving "1Hei.zip".
					fullUrl = MySharedPreference.getString(context,"font_sp2", "url") + en + ".zip";
					System.err.println(fullUrl);
					try {
						// The path must end with a separator, because download_file appends the
						// file name directly to it.
						download_file(fullUrl, "/sdcard/com.eldano.Font/");
					} catch (Exception e) {
						e.printStackTrace();
						// Ends the progress thread, then the service, with the failure shown
						msg1 = false;
						sendMsg(3);
					}
					System.err.println(fullUrl);
				}
			}.start();

			// The handler runs on the main thread, which is busy in this method until it returns,
			// so the notification field is set before the first progress message is handled.
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Intent intent1 = new Intent(this, OnlineActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent1, 0);
			notification = new Notification(android.R.drawable.stat_sys_download, "开始下载-"
							+ ch, System.currentTimeMillis());
			// Plain assignment leaves only the ongoing flag set, so the user cannot dismiss the
			// notification while the download runs.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.notification_view_sample);
			contentView.setTextViewText(R.id.notificationTitle, "正在下载-" + ch);
			contentView.setTextViewText(R.id.notificationPercent, "0%");
			notification.contentView = contentView;
			notification.contentIntent = contentIntent;
			notificationManager.notify(0, notification);
			// Closes the database that Select opened; the cursor was already closed above.
			mySqlite.close();
		} else {
			stopSelf();
			Toast.makeText(context, "下载出错,请重试",Toast.LENGTH_LONG).show();
		}
		return START_STICKY;
	}
	
	/**
	 * Written by the download thread and read by the progress thread and the handler; setting it
	 * false ends the progress loop within one two-second sleep.
	 */
	volatile boolean msg1 = true;
	boolean downloading;

	/**
	 * Streams the URL to path + en + ".zip", unpacks it into path + en + "/", then posts message
	 * 2; any exception reaches the worker thread in onStartCommand, which posts message 3.
	 */
	private void download_file(String url, String path) throws Exception {

		String filename = en + ".zip";

		System.err.println(filename);
		URL myURL = new URL(url);

		URLConnection conn = myURL.openConnection();
		conn.connect();

		InputStream is = conn.getInputStream();
		if (!new File(path).exists()) {
			// mkdir creates only the last folder of the path, so its parent must already exist.
			new File(path).mkdir();
		}

		fileSize = conn.getContentLength();

		FileOutputStream fos = new FileOutputStream(path + filename);

		byte[] buf = new byte[1024];
		// The handler has no case 0, so this message changes nothing.
		sendMsg(0);

		// Refreshes the progress notification every two seconds until the download ends
		new Thread() {
			public void run() {
				while (msg1) {
					sendMsg(1);
					System.out.println("send");
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
		do {
			
			// Reads up to 1024 bytes at a time until the stream returns -1.
			int numread = is.read(buf);
			if (numread == -1) {
				msg1= false;
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize = downLoadFileSize + numread;
			// The long multiply keeps downLoadFileSize * 100 from overflowing int on files larger
			// than about 21 MB; for example, 300000 * 100 / 1200000 = 25.
			percent = (int) (downLoadFileSize * 100L / fileSize);
		} while (true);
		
		Log.e("path","/sdcard/com.eldano.Font/"+en+"/");
		Log.e("filename",filename);
		// FileOutputStream writes without buffering, so every byte is already in the file when
		// Unzip opens it, even though fos is closed later.
		Unzip("/sdcard/com.eldano.Font/"+filename,
				"/sdcard/com.eldano.Font/"+en+"/");
		sendMsg(2);
		// stopSelf only ends the service; this thread goes on to close the streams.
		stopSelf();
		try {
			is.close();
			fos.close();
			stopSelf();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Safe to call from any thread; the message is handled later on the handler's thread.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Writes each entry under targetDir, creating parent folders as needed, and rethrows any
	 * error; targetDir must end with a separator because entry names are appended to it.
	 */
	private static void Unzip(String zipFile, String targetDir) throws Exception {
		int BUFFER = 4096;
		String strEntry;

		try {
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(
					new BufferedInputStream(fis));

			ZipEntry entry;
			// The trailing separator keeps a sibling folder such as ".../Hei2" from passing the
			// prefix test for ".../Hei/".
			String baseDir = new File(targetDir).getCanonicalPath()
					+ File.separator;

			while ((entry = zis.getNextEntry()) != null) {
				try {
					Log.i("Unzip: ", "=" + entry);
					byte data[] = new byte[BUFFER];

					strEntry = entry.getName();

					File entryFile = new File(targetDir + strEntry);
					// An entry whose resolved path leaves targetDir, such as "../x.ttf", is
					// skipped and not written.
					if (!entryFile.getCanonicalPath().startsWith(baseDir)) {
						continue;
					}
					File entryDir = new File(entryFile.getParent());

					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(entryFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos,
							BUFFER);

					int count;
					// read returns -1 at the end of the current entry; getNextEntry then moves on
					// to the next one.
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					throw ex;
				}
			}
			zis.close();

		} catch (Exception e) {
			e.printStackTrace();
			// The caller reports the download as failed
			throw e;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("onDestroy", "Service onDestroy");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("onCreate", "Service onCreate");
	}

}
