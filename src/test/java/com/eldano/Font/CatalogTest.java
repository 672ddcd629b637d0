/*
 * Drives the online catalog and the font detail screen through Robolectric on a phone prepared by
 * Phone.installed. Screens are opened with Phone.start or the detail helper, and list rows and
 * dialog buttons are tapped. Drawables are compared by the resource they were created from, and
 * outcomes are read back from the font table. The online parameter is a JVM-wide system property,
 * so it is cleared after each test to keep it out of the next one.
 */
package com.eldano.Font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;

/** The online catalog and the font detail screen. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	@After
	public void clearOnlineParameters() {
		System.clearProperty("umeng.hide_hiapk_614");
	}

	@Test
	public void catalogListsTheFontsAndOpensTheTappedOne() throws Exception {
		// With this set to "0", the catalog stores the same value under "hide" in the font_sp2
		// preferences.
		System.setProperty("umeng.hide_hiapk_614", "0");
		Phone.installed();
		OnlineActivity online = Phone.start(OnlineActivity.class, null);
		assertEquals("0", MySharedPreference.getString(online, "font_sp2", "hide"));

		ListView list = online.findViewById(R.id.listView1);
		shadowOf(list).populateItems();
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		View second = list.getChildAt(1);
		assertEquals("3.12M", ((TextView) first.findViewById(R.id.textView_font_size)).getText());
		assertEquals(R.drawable.zz_flag_good_x, image(first, R.id.imageView_flag_good));
		// The second row shows no good-flag drawable, and image() would throw on null, so this
		// view is checked directly.
		assertNull(((ImageView) second.findViewById(R.id.imageView_flag_good)).getDrawable());
		assertEquals(R.drawable.zz_list_fan_no, image(first, R.id.imageView_fan));
		assertEquals(R.drawable.zz_list_fan_yes, image(second, R.id.imageView_fan));
		assertEquals(R.drawable.huakangwawa, image(second, R.id.imageView_font_img1));

		// Position 1 maps to row _id 2; the detail screen is then built from the intent the tap
		// recorded.
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(online).getNextStartedActivity();
		assertEquals(2, next.getIntExtra("_id", 0));
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
		assertEquals(" 华康娃娃体", ((TextView) detail.findViewById(R.id.textView_title)).getText());
		assertEquals(R.drawable.huakangwawa_img2, image(detail.getWindow().getDecorView(), R.id.imageView_img2));
	}

	@Test
	public void supportDialogOpensTheAdAppList() throws Exception {
		Phone.installed();
		detail(1);
		// The dialog that opens with the detail screen is confirmed, and its effect shows as a
		// showAppList entry under the KuguoAdsManager log tag.
		Phone.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowLog.getLogsForTag("KuguoAdsManager").stream()
				.anyMatch(log -> log.msg.equals("showAppList")));
	}

	@Test
	public void buttonsFollowTheDownloadState() throws Exception {
		Phone.installed();
		// After the first run, row 1 is not downloaded and row 4 is, so the two screens show
		// opposite button states.
		DetailActivity notDownloaded = detail(1);
		assertTrue(notDownloaded.button_download.isEnabled());
		assertFalse(notDownloaded.button_install.isEnabled());
		assertFalse(notDownloaded.button_delete.isEnabled());
		DetailActivity downloaded = detail(4);
		assertFalse(downloaded.button_download.isEnabled());
		assertTrue(downloaded.button_install.isEnabled());
		assertTrue(downloaded.button_delete.isEnabled());
	}

	@Test
	public void deleteRemovesTheFilesAndTheHomeListEntry() throws Exception {
		Phone.installed();
		// Recreates what a finished download of row 3 leaves: the zip, plus its unzipped folder
		// with the Chinese and English files, and the row marked by hand.
		Path folder = Files.createDirectories(Phone.SDCARD_FONT.resolve("lishu"));
		Path[] files = { Phone.SDCARD_FONT.resolve("lishu.zip"), folder.resolve("lishu.ttf"),
				folder.resolve("lishu_en.ttf") };
		for (Path file : files) {
			Files.write(file, new byte[] { 1 });
		}
		new MySqlite(RuntimeEnvironment.getApplication())
				.exe("update online set download=1 where _id=3");

		DetailActivity detail = detail(3);
		detail.button_delete.performClick();
		Phone.press(DialogInterface.BUTTON_POSITIVE);
		for (Path file : files) {
			assertFalse(file.toString(), Files.exists(file));
		}
		assertEquals(0, Phone.row(3, "download"));
		assertTrue(detail.isFinishing());
		// Home lists downloaded fonts, so after the delete only the one from the first run
		// remains.
		ListView home = Phone.start(BendiActivity.class, null).findViewById(R.id.listView1);
		assertEquals(1, home.getAdapter().getCount());
	}

	/**
	 * Opens the detail screen for one row of the font table, passing its _id the way a catalog tap
	 * does.
	 */
	static DetailActivity detail(int id) {
		Bundle extras = new Bundle();
		extras.putInt("_id", id);
		return Phone.start(DetailActivity.class, extras);
	}

	/**
	 * Returns the resource id that the view's drawable was created from; it throws if the view
	 * shows no drawable.
	 */
	static int image(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
