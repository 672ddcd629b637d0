/*
 * Covers the SD screen's list of diy font files and the two screens that preview one file and
 * install it, Detail2Activity and DetailSdActivity. detail2 prepares a fresh phone with the tools
 * a case needs and opens a screen with file_name and file_path extras. The install cases then go
 * through Phone.install and check the system fonts, the toast and su.log. The FONT marker written
 * as the diy file shows which system fonts were replaced.
 */
package com.eldano.Font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The SD screen and the two screens that preview and install a font file from the diy folder. */
@RunWith(RobolectricTestRunner.class)
public class SdTest {
	private static final byte[] FONT = { 'd', 'i', 'y' };
	/** A diy file named as a user names it: Chinese characters, a space and a quote. */
	private static final String NAME = "楷体 it's.ttf";

	@Test
	public void sdScreenListsTheDiyFontsAndOpensTheTappedOne() throws Exception {
		Phone.installed();
		Path diy = Phone.SDCARD_FONT.resolve("diy");
		// 1234567 bytes shows as 1.23M and 1500000 as 1.5M: sizes are in units of 1,000,000 bytes,
		// with at most two decimals and a trailing zero dropped.
		Files.write(diy.resolve("a.ttf"), new byte[1234567]);
		Files.write(diy.resolve("B.TTF"), new byte[1500000]);
		// Only .ttf files are listed, whatever the letter case, so the text file is left out.
		Files.write(diy.resolve("notes.txt"), new byte[10]);
		// The expected sizes below still use a dot under this locale.
		Locale.setDefault(Locale.GERMANY); // a locale whose decimals take a comma
		SDActivity sd = Phone.start(SDActivity.class, null);
		ListView list = sd.findViewById(R.id.listView3);
		assertEquals(3, list.getCount());
		// Position 0 is a "top" entry rather than a file, and tapping it starts nothing.
		assertEquals("top", ((Map<?, ?>) list.getItemAtPosition(0)).get("file_path"));
		// Gathered into a map because the order of the two files is not fixed.
		Map<Object, Object> sizes = new HashMap<>();
		for (int i = 1; i < 3; i++) {
			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
			sizes.put(row.get("text_content"), row.get("text_file_size"));
		}
		assertEquals(Map.of("a.ttf", "1.23M", "B.TTF", "1.5M"), sizes);

		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(sd).getNextStartedActivity());
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(sd).getNextStartedActivity();
		assertEquals(Detail2Activity.class.getName(), detail.getComponent().getClassName());
		String name = detail.getStringExtra("file_name");
		// The tapped row's name and path must point at the same file, whichever of the two it is.
		assertTrue(Files.isSameFile(diy.resolve(name), Paths.get(detail.getStringExtra("file_path"))));
	}

	@Test
	public void detailPreviewsTheFileAndInstallsItByTheFirstInstallerThePhoneAllows() throws Exception {
		// Row 2 shows that busybox in xbin is enough without any bin tools, and row 4 that the
		// app's own busybox is used when only chmod exists. The last row lists no fonts, so its
		// length is 4 and no reboot is expected.
		Object[][] phones = { // busybox, bins, choice, toast, fonts replaced
				{ true, new String[] { "mount", "chmod" }, 0, "installFont_cp", "DroidSansFallback" },
				{ true, new String[] {}, 1, "installFont_cp", "Roboto-Regular", "Roboto-Bold" },
				{ false, new String[] { "mount", "chmod" }, 1, "installFont_cat", "Roboto-Regular", "Roboto-Bold" },
				{ false, new String[] { "chmod" }, 0, "installFont_busybox", "DroidSansFallback" },
				{ false, new String[] {}, 0, "安装失败,手机缺少必要的安装文件,建议安装busybox" } };
		for (Object[] phone : phones) {
			Detail2Activity detail = detail2(Detail2Activity.class, (Boolean) phone[0], (String[]) phone[1], NAME);
			assertEquals(" " + NAME, detail.textView_title.getText());
			for (TextView text : new TextView[] { detail.textView1, detail.textView2, detail.textView3 }) {
				// All three previews use a typeface whose description names the file.
				assertEquals(NAME, shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
			}
			Phone.install(detail.button, 1, (Integer) phone[2]);
			assertEquals(phone[3], ShadowToast.getTextOfLatestToast());
			for (int i = 4; i < phone.length; i++) {
				assertArrayEquals(phone[3] + " " + phone[i], FONT, InstallTest.font((String) phone[i]));
			}
			assertEquals(phone.length > 4, Phone.suLog().contains("reboot"));
			// Installing copies, so the diy file remains.
			assertTrue(Files.exists(Phone.SDCARD_FONT.resolve("diy").resolve(NAME)));
		}
	}

	@Test
	public void detailRefusesANameOutsideTheDiyFolder() throws Exception {
		// Only file_name points elsewhere; file_path still names a real diy file. "../diy2/x.ttf"
		// resolves to a path whose text begins with the diy folder's path minus its slash, yet
		// lies outside that folder.
		for (String name : new String[] { "../backup/backup.ttf", "../diy2/x.ttf" }) {
			Detail2Activity detail = detail2(Detail2Activity.class, true, new String[] { "mount" }, name);
			detail.button.performClick();
			Phone.press(DialogInterface.BUTTON_POSITIVE);
			assertEquals("安装失败,字体文件不在 /sdcard/com.eldano.Font/diy/ 目录中", ShadowToast.getTextOfLatestToast());
			assertEquals("", Phone.suLog());
			// Nothing reached /system: no su command ran and no Roboto font was written.
			assertEquals(0, InstallTest.font("Roboto-Regular").length);
		}
	}

	@Test
	public void detailWithoutAReadableFontShowsTheErrorAndCloses() throws Exception {
		Phone.installed();
		Bundle extras = new Bundle();
		// No file_path extra is given, and no such file exists in diy.
		extras.putString("file_name", "gone.ttf");
		Detail2Activity detail = Phone.start(Detail2Activity.class, extras);
		assertEquals("读取字体出错,请确认是否为ttf格式", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void sherlockDetailPreviewsInstallsWithBusyboxAndGoesUp() throws Exception {
		DetailSdActivity detail = detail2(DetailSdActivity.class, true, new String[] {}, NAME);
		assertEquals(NAME, detail.getTitle());
		TextView preview = (TextView) detail.findViewById(R.id.textView2);
		assertEquals(NAME, shadowOf(preview.getTypeface()).getFontDescription().getFamilyName());
		detail.findViewById(R.id.buttonInstall).performClick();
		// Choosing item 1 installs at once, with no confirm button; settle then waits for the
		// app's threads.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Phone.settle();
		assertArrayEquals(FONT, InstallTest.font("Roboto-Regular"));
		assertArrayEquals(FONT, InstallTest.font("Roboto-Bold"));
		assertTrue(Phone.suLog().contains("reboot"));
		assertTrue(Files.exists(Phone.SDCARD_FONT.resolve("diy").resolve(NAME)));

		assertTrue(detail.getSupportActionBar() != null);
		// The action bar's home item closes the screen.
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(detail.isFinishing());
	}

	/** Puts a font file in the diy folder of a phone laid out anew, and opens it as the SD screen does. */
	private static <T extends android.app.Activity> T detail2(Class<T> screen, boolean busybox, String[] bins,
			String name) throws Exception {
		// The first run happens on a fully equipped phone, and then /system is replaced with the
		// tools under test.
		Phone.installed();
		Phone.layOut(true, busybox, bins);
		// The file is always written under NAME, and name goes only into file_name, so a refused
		// name still comes with a path to a real file.
		Path file = Phone.SDCARD_FONT.resolve("diy").resolve(NAME);
		Files.write(file, FONT);
		Bundle extras = new Bundle();
		extras.putString("file_name", name);
		extras.putString("file_path", file.toString());
		return Phone.start(screen, extras);
	}
}
