/*
 * Installs row 3's downloaded font on phones with different tools, then checks which system font
 * files changed, which toast names the installer, and what su logged. The helper builds a fresh
 * /system every time, so fonts and su.log never carry over between loop passes. The two-byte
 * CHINESE and ENGLISH markers show which source file ended up in which system font.
 */
package com.eldano.Font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/** Installing a downloaded font from its detail screen, by the first installer the phone allows. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
	private static final byte[] CHINESE = { 'z', 'h' };
	private static final byte[] ENGLISH = { 'e', 'n' };

	@Test
	public void busyboxInstallsTheChosenFontsAndReboots() throws Exception {
		// Choice 0 replaces both fonts, 1 only the Chinese DroidSansFallback, and 2 only the
		// English Roboto-Regular and Roboto-Bold. For choice 1, choice != 2 is true and choice !=
		// 1 is false.
		for (int choice = 0; choice < 3; choice++) {
			install(choice, true, "mount", "chmod");
			assertEquals("installFont_cp", ShadowToast.getTextOfLatestToast());
			assertEquals(choice != 2, Arrays.equals(CHINESE, font("DroidSansFallback")));
			assertEquals(choice != 1, Arrays.equals(ENGLISH, font("Roboto-Regular")));
			assertEquals(choice != 1, Arrays.equals(ENGLISH, font("Roboto-Bold")));
			assertTrue(Phone.suLog().contains("mount -o remount -rw rootfs /system/"));
			assertTrue(Phone.suLog().contains("reboot"));
			// The install copies, so the downloaded English file stays in place.
			assertTrue(Files.exists(Phone.SDCARD_FONT.resolve("lishu/lishu_en.ttf")));
			// Row 3 becomes the font in use, and row 4, the first-run backup, stops being it.
			assertEquals(1, Phone.row(3, "isUsing"));
			assertEquals(0, Phone.row(4, "isUsing"));
		}
	}

	@Test
	public void withoutBusyboxCatRunsWhereTheBinHasMount() throws Exception {
		install(1, false, "mount", "chmod");
		assertEquals("installFont_cat", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(CHINESE, font("DroidSansFallback"));
		assertEquals("mount -o remount -rw rootfs /system/\nmount -o remount -rw rootfs /system/fonts/\nreboot \n",
				Phone.suLog());
	}

	@Test
	public void withoutBusyboxOrMountTheBundledBusyboxRunsWhereTheBinHasChmod() throws Exception {
		install(2, false, "chmod");
		assertEquals("installFont_busybox", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(ENGLISH, font("Roboto-Regular"));
		assertArrayEquals(ENGLISH, font("Roboto-Bold"));
		assertTrue(Phone.suLog().startsWith("busybox mount -o remount -rw rootfs /system/"));
		assertTrue(Phone.suLog().endsWith("busybox reboot \n"));
	}

	@Test
	public void withNoInstallerNothingIsWritten() throws Exception {
		install(0, false);
		assertEquals("安装失败,手机缺少必要的安装文件,建议安装busybox", ShadowToast.getTextOfLatestToast());
		// The failure comes before any su command, so no log file is ever written.
		assertEquals("", Phone.suLog());
		assertEquals(0, font("Roboto-Regular").length);
		assertEquals(0, Phone.row(3, "isUsing"));
	}

	/** A system font's bytes; none where the phone lacks it. */
	static byte[] font(String name) throws Exception {
		// A fresh /system has no Roboto files, so an empty result means the font was never
		// written.
		Path font = Phone.SYSTEM.resolve("fonts/" + name + ".ttf");
		return Files.exists(font) ? Files.readAllBytes(font) : new byte[0];
	}

	/**
	 * Downloads 隶书 (row 3) onto a phone laid out anew, then installs it with the given choice,
	 * after picking choice 2 once and cancelling.
	 */
	private static void install(int choice, boolean busybox, String... bins) throws Exception {
		// The first run happens on a fully equipped phone; only then is /system replaced with the
		// tools under test, while the app's data and /sdcard stay.
		Phone.installed();
		Phone.layOut(true, busybox, bins);
		Path folder = Files.createDirectories(Phone.SDCARD_FONT.resolve("lishu"));
		Files.write(folder.resolve("lishu.ttf"), CHINESE);
		Files.write(folder.resolve("lishu_en.ttf"), ENGLISH);
		new MySqlite(RuntimeEnvironment.getApplication()).exe("update online set download=1 where _id=3");
		Phone.install(CatalogTest.detail(3).button_install, 2, choice);
	}
}
