/*
 * Builds the phone the tests run on from host folders and symbolic links, so that the app's
 * absolute paths under /sdcard, /data/data and /system resolve into Robolectric's folders. layOut
 * builds the phone and installed adds the app's first run. The other helpers start screens, press
 * dialog buttons, wait for the app's threads, and read the font table and su.log. beforeSuAnswer
 * and settle both rely on the app's threads keeping Java's default "Thread-" names. Each layOut
 * makes a new /system folder, so calling it again resets the system fonts, the tools and su.log.
 */
package com.eldano.Font;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * Lays out the stand-in phone for one test: /sdcard is Robolectric's external storage (mounted),
 * /data/data/com.eldano.Font the app's data folder, and /system a fresh folder with the two system
 * fonts, bin/ listing the phone's tools, and xbin/ holding su (rooted) and busybox where the phone
 * has them. The su and busybox stand-ins note mount and reboot in /system/su.log.
 */
final class Phone {
	static final Path SYSTEM = Paths.get("/system");
	static final Path SDCARD_FONT = Paths.get("/sdcard/com.eldano.Font");
	/**
	 * The host's DejaVu fonts are copied in as the two system fonts, so these files must exist on
	 * the machine running the tests.
	 */
	static final Path DEJAVU = Paths.get("/usr/share/fonts/truetype/dejavu");

	static Context layOut(boolean rooted, boolean busybox, String... bins) throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Relinked on every call, so /sdcard always points at this test's external storage.
		link(Paths.get("/sdcard"), Environment.getExternalStorageDirectory().toPath());
		// Creating /data/data and the links under / needs write access to the host's root folder.
		Files.createDirectories(Paths.get("/data/data"));
		link(Paths.get("/data/data/com.eldano.Font"), app.getDataDir().toPath());
		// Beside the external storage, in the folder that Robolectric deletes after the test.
		Path system = Files.createTempDirectory(Environment.getExternalStorageDirectory().toPath().getParent(), "system");
		Files.createDirectories(system.resolve("fonts"));
		Files.createDirectories(system.resolve("bin"));
		Files.createDirectories(system.resolve("xbin"));
		Files.copy(DEJAVU.resolve("DejaVuSans.ttf"), system.resolve("fonts/DroidSans.ttf"));
		Files.copy(DEJAVU.resolve("DejaVuSansMono.ttf"), system.resolve("fonts/DroidSansFallback.ttf"));
		for (String bin : bins) {
			// Each tool is an empty file, so only whether it exists can count.
			Files.createFile(system.resolve("bin").resolve(bin));
		}
		if (rooted) {
			Files.createFile(system.resolve("xbin/su"));
		}
		if (busybox) {
			// A relative path, so the tests must run from the folder that holds stubs.
			Files.copy(Paths.get("stubs/busybox"), system.resolve("xbin/busybox"));
		}
		// Linked last, so /system switches to the finished folder in one step.
		link(SYSTEM, system);
		return app;
	}

	/** A rooted phone with its own busybox, after the app's first run on the home screen. */
	static Context installed() throws Exception {
		Context app = layOut(true, true, "mount", "chmod");
		// Finishing the home screen and settling lets the first run's threads end before the test
		// goes on.
		start(BendiActivity.class, null).finish();
		settle();
		return app;
	}

	/**
	 * Does a step, and what it posts to the main thread, while su's prompt waits for the user, who
	 * answers late: the main thread must not wait for the answer. Then lets the app's threads end.
	 */
	static <T> T beforeSuAnswer(Callable<T> step) throws Exception {
		// While su.ask exists, su waits until su.granted appears.
		Files.createFile(SYSTEM.resolve("xbin/su.ask"));
		Thread user = new Thread(() -> {
			try {
				// If the main thread blocked on su, the step would return only after this thread
				// grants at 10 seconds, and the isAlive check below would then fail.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
			}
			try {
				Files.createFile(SYSTEM.resolve("su.granted"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		user.start();
		T result = step.call();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the main thread waited for su's prompt", user.isAlive());
		// The interrupt cuts the sleep short, and the caught exception falls through to granting
		// at once, so the app's su calls can finish during settle.
		user.interrupt();
		settle();
		return result;
	}

	/**
	 * Opens an install dialog with its button, picks the choice `cancelled` and cancels, opens it
	 * again and installs the given choice (0 is checked when it opens) while su's prompt waits.
	 */
	static void install(View button, int cancelled, int choice) throws Exception {
		button.performClick();
		// Picking and cancelling first checks that a cancelled pick does not carry into the next
		// opening, where choice 0 relies on the default check.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(cancelled);
		press(DialogInterface.BUTTON_NEGATIVE);
		button.performClick();
		if (choice != 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		}
		beforeSuAnswer(() -> ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
	}

	/** Waits for the threads that the app started to end, then runs what they left for the main thread. */
	static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Unnamed Java threads get names like this, including the user thread from
			// beforeSuAnswer. Each join waits at most 10 seconds.
			if (thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
		// The second idle runs what the threads posted while they ended.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the manifest's launcher activity as the launcher does. */
	static Activity launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		// Taken from the manifest, so the test follows whichever activity is declared as the
		// launcher.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(main, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> activity, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// setup drives create, start and resume, and makes the window visible.
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		return controller.get();
	}

	/** Presses a button of the dialog shown last, as the user does. */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs what the click posted, such as a follow-up dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One column of one row of the app's font table. */
	static int row(int id, String column) {
		MySqlite db = new MySqlite(RuntimeEnvironment.getApplication());
		Cursor cursor = db.Select("online", new String[] { column }, "_id=?",
				new String[] { String.valueOf(id) });
		// The row must exist; on an empty cursor, getInt throws.
		cursor.moveToFirst();
		int value = cursor.getInt(0);
		cursor.close();
		db.close();
		return value;
	}

	static String suLog() throws IOException {
		Path log = SYSTEM.resolve("su.log");
		// An absent log reads as "", which is what tests expect when su never ran.
		return Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
	}

	private static void link(Path link, Path target) throws IOException {
		// NOFOLLOW_LINKS also catches a dangling link; a real file or folder at the path is never
		// replaced.
		if (Files.exists(link, LinkOption.NOFOLLOW_LINKS) && !Files.isSymbolicLink(link)) {
			throw new IllegalStateException(link + " is a real folder on this machine");
		}
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, target);
	}

	private Phone() {
	}
}
