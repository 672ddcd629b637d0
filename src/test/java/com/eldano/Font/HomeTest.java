/*
 * Checks the home screen's first run and its two startup warnings on phones built by Phone.layOut.
 * The first-run test launches the manifest's launcher activity while su's prompt is left
 * unanswered. It then checks the created folders, the backup of the system fonts, the copied
 * database and busybox, and the stored preferences. The warning tests read the latest alert
 * dialog's message once Phone.settle has let the app's threads finish.
 */
package com.eldano.Font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void clearOnlineParameters() {
		System.clearProperty("umeng.url");
	}

	@Test
	public void launcherFirstRunSetsUpThePhoneAndListsTheBackup() throws Exception {
		// The first run copies this value into the "url" preference unchanged.
		System.setProperty("umeng.url", "http://127.0.0.1:1/");
		Context app = Phone.layOut(true, true);
		// The launch has to return while su's prompt waits, or beforeSuAnswer fails; afterwards it
		// lets the first run finish.
		BendiActivity home = (BendiActivity) Phone.beforeSuAnswer(Phone::launch);

		assertTrue(Files.isDirectory(Phone.SDCARD_FONT.resolve("diy")));
		Path system = Phone.SYSTEM.resolve("fonts");
		assertArrayEquals(Files.readAllBytes(system.resolve("DroidSans.ttf")),
				Files.readAllBytes(Phone.SDCARD_FONT.resolve("backup/backup_en.ttf")));
		assertArrayEquals(Files.readAllBytes(system.resolve("DroidSansFallback.ttf")),
				Files.readAllBytes(Phone.SDCARD_FONT.resolve("backup/backup.ttf")));
		assertTrue(app.getDatabasePath("eldano_font_db").isFile());
		assertTrue(new File(app.getDataDir(), "busybox").isFile());
		assertEquals("当前系统字体已备份", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MySharedPreference.getInt(app, "font_sp2", "ad"));
		assertEquals("http://127.0.0.1:1/", MySharedPreference.getString(app, "font_sp2", "url"));

		ListView list = home.findViewById(R.id.listView1);
		shadowOf(list).populateItems();
		// The backup made by the first run is the only listed font, and it is row 4.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("_id", 0));
	}

	@Test
	public void unrootedPhoneAsksWhetherToGoOn() throws Exception {
		// Neither su nor busybox is present, so the phone is unrooted.
		Phone.layOut(false, false);
		Phone.start(BendiActivity.class, null);
		Phone.settle();
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertTrue(message.getText().toString().contains("ROOT"));
	}

	@Test
	public void missingSdCardAsksToExit() throws Exception {
		Phone.layOut(true, true);
		// Set after layOut, because layOut marks the storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Phone.start(BendiActivity.class, null);
		Phone.settle();
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertTrue(message.getText().toString().contains("SD"));
	}
}
