/*
 * Exercises font downloading end to end against a local JDK HTTP server, and also covers the
 * download-complete receiver and the local-fonts fragment. The download tests point the app at the
 * server in one of two ways: through the umeng.url property, which the first run stores as the
 * "url" preference, or by writing that preference directly. They then build DownloadService from a
 * start intent and wait with Phone.settle. Results are read back from the font folder on /sdcard,
 * the notification manager, toasts and the font table.
 */
package com.eldano.Font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Downloading a font, the download-complete receiver and the local-fonts fragment. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Test
	public void downloadFetchesUnzipsAndMarksTheFont() throws Exception {
		byte[] zip = zip("fangzhengkatong");
		// Port 0 lets the system pick a free port, which is read back afterwards to build the base
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		CountDownLatch progressSeen = new CountDownLatch(1);
		// The handler holds its answer until the test has checked the in-progress notification, so
		// the first download is still running when the second start command arrives. The 10-second
		// timeout keeps a failing run from hanging.
		server.createContext("/fangzhengkatong.zip", exchange -> {
			try {
				progressSeen.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(200, zip.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(zip);
			}
		});
		server.start();
		// The base ends in a slash, and the service appends the font's file name, so this download
		// requests /fangzhengkatong.zip.
		System.setProperty("umeng.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			Application app = (Application) Phone.installed();
			CatalogTest.detail(1).button_download.performClick();
			// The download button only starts DownloadService, so the service is built from that
			// recorded intent and given its first start command.
			DownloadService service = Robolectric.buildService(DownloadService.class,
					shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
			assertEquals(R.layout.notification_view_sample,
					notifications().getNotification(0).contentView.getLayoutId());
			// Another font's download is started while this one runs.
			service.onStartCommand(new Intent(app, DownloadService.class).putExtra("_id", 2), 0, 2);
			progressSeen.countDown();
			// Releasing the latch lets the server answer; settle then waits for the download
			// thread and runs the completion it posts to the main thread.
			Phone.settle();
			assertEquals(1, Phone.row(1, "download"));
			assertTrue(shadowOf(service).isStoppedBySelf());
		} finally {
			server.stop(0);
			System.clearProperty("umeng.url");
		}
		// The zip is kept as it was downloaded, and its two entries are unpacked into a folder
		// named after the font.
		assertArrayEquals(zip, Files.readAllBytes(Phone.SDCARD_FONT.resolve("fangzhengkatong.zip")));
		Path folder = Phone.SDCARD_FONT.resolve("fangzhengkatong");
		assertEquals("fangzhengkatong.ttf", new String(Files.readAllBytes(folder.resolve("fangzhengkatong.ttf"))));
		assertEquals("fangzhengkatong_en.ttf", new String(Files.readAllBytes(folder.resolve("fangzhengkatong_en.ttf"))));
		assertEquals("文件下载完成,请进入本地字体进行安装", ShadowToast.getTextOfLatestToast());
		Notification done = notifications().getNotification(0);
		assertEquals("下载完成-方正卡通", shadowOf(done).getContentTitle());
		ListView home = Phone.start(BendiActivity.class, null).findViewById(R.id.listView1);
		// Home now lists the first run's backup and this font.
		assertEquals(2, home.getAdapter().getCount());
		// The second start command, made while the first download ran, leaves row 2 not
		// downloaded.
		assertEquals(0, Phone.row(2, "download"));
	}

	@Test
	public void failedDownloadIsReportedAndLeavesTheFontNotDownloaded() throws Exception {
		byte[] zip = zip("fangzhengkatong");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One handler serves every path, and the first path segment picks the failure. For
		// example, base .../cut/ requests /cut/fangzhengkatong.zip, which gives answer "cut".
		server.createContext("/", exchange -> {
			String answer = exchange.getRequestURI().getPath().split("/")[1];
			// cut: the connection drops halfway; corrupt: the archive breaks off in a header
			exchange.sendResponseHeaders(answer.equals("missing") ? 404 : 200, answer.equals("cut") ? 0 : 40);
			// A declared length of 0 means a chunked body, so writing half the zip and then
			// throwing drops the connection before the body ends.
			exchange.getResponseBody().write(zip, 0, answer.equals("cut") ? zip.length / 2 : 40);
			exchange.getResponseBody().flush();
			if (answer.equals("cut")) {
				throw new IOException("connection dropped");
			}
			// For corrupt and missing, the exchange closes after exactly the 40 declared bytes.
			exchange.close();
		});
		server.start();
		try {
			Application app = (Application) Phone.installed();
			for (String answer : new String[] { "cut", "corrupt", "missing" }) {
				MySharedPreference.write(app, "font_sp2", "url", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + answer + "/");
				// Reset for each case so that the latest toast belongs to this download.
				ShadowToast.reset();
				DownloadService service = Robolectric.buildService(DownloadService.class,
						new Intent(app, DownloadService.class).putExtra("_id", 1)).create().startCommand(0, 1).get();
				Phone.settle();
				assertTrue(answer, shadowOf(service).isStoppedBySelf());
				assertEquals(answer, "下载出错,请重试", ShadowToast.getTextOfLatestToast());
				// A failed download leaves no notification behind, including the in-progress one.
				assertEquals(answer, 0, notifications().size());
				assertEquals(answer, 0, Phone.row(1, "download"));
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void completedDownloadMarksOnlyAMappedRow() throws Exception {
		Application app = (Application) Phone.installed();
		// The receiver looks up the download id in the default preferences, here id 42 mapped to
		// row 3. Id 7 has no entry, so the first broadcast changes nothing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("42", 3).commit();
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowNotificationManager notifications = notifications();
		assertEquals(0, notifications.size());
		assertEquals(0, Phone.row(3, "download"));

		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 42L));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Phone.row(3, "download"));
		// The completion notification uses R.string.app_name as its id, and its intent opens the
		// detail screen of row 3.
		Notification done = notifications.getNotification(R.string.app_name);
		assertEquals("隶书", shadowOf(done).getContentText());
		Intent opens = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(DetailActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(3, opens.getIntExtra("_id", 0));
	}

	@Test
	public void localFragmentListsDownloadedFontsAndOpensTheTappedOne() throws Exception {
		Application app = (Application) Phone.installed();
		// Row 2 becomes downloaded and in use, so the fragment lists it beside row 4 from the
		// first run.
		new MySqlite(app).exe("update online set download=1, isUsing=1 where _id=2");
		// commit only schedules the transaction; the idle below runs it, creating the fragment's
		// list.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, FragmentLocal.newInstance()).commit();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = host.findViewById(R.id.listView_local);
		shadowOf(list).populateItems();
		assertEquals(2, list.getAdapter().getCount());
		// Position 0 is row 2, tagged as in use; position 1 is row 4 with an empty tag, and
		// tapping it opens _id 4.
		assertEquals("大小:4.56M", text(list, 0, R.id.textView_size));
		assertEquals("英,简体,繁体", text(list, 0, R.id.textView_summy));
		assertEquals("使用中", text(list, 0, R.id.textView_tag));
		assertEquals("", text(list, 1, R.id.textView_tag));
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("_id", 0));
	}

	/**
	 * The shadow of the application's notification manager, whose notifications the tests count
	 * and read.
	 */
	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Application.NOTIFICATION_SERVICE));
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** A font server's zip: en.ttf and en_en.ttf, each holding its own name. */
	private static byte[] zip(String en) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The archive is read only after try-with-resources closes the stream, which writes the
		// zip's central directory.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : new String[] { en + ".ttf", en + "_en.ttf" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.getBytes());
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
