/*
 * Walks the three tab screens, checking that each tab finishes the current screen and starts its
 * target, and that each options menu item does its job. Menu items are found by title with select
 * and fired through onOptionsItemSelected on a RoboMenu filled by onCreateOptionsMenu. Results are
 * read from started intents, a log tag, su.log and the record of killed processes.
 */
package com.eldano.Font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;

/** The tabs and the options menu of the three tab screens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	private static final Class<?>[] SCREENS = { BendiActivity.class, OnlineActivity.class, SDActivity.class };
	private static final int[] TABS = { R.id.textViewB1, R.id.textViewB2, R.id.textViewB3 };

	@Test
	public void eachTabOpensItsScreenAndClosesTheCurrentOne() throws Exception {
		Phone.installed();
		// Covers the six ordered pairs of distinct screens; each screen is started afresh, because
		// a tab click finishes it.
		for (int from = 0; from < 3; from++) {
			for (int to = 0; to < 3; to++) {
				if (from != to) {
					Activity screen = Phone.start(SCREENS[from].asSubclass(Activity.class), null);
					screen.findViewById(TABS[to]).performClick();
					assertTrue(screen.isFinishing());
					assertEquals(SCREENS[to].getName(),
							shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
				}
			}
		}
	}

	@Test
	public void optionsMenuOpensAboutFeedbackRebootAndExit() throws Exception {
		Phone.installed();
		for (int i = 0; i < 3; i++) {
			Activity screen = Phone.start(SCREENS[i].asSubclass(Activity.class), null);
			RoboMenu menu = new RoboMenu(screen);
			screen.onCreateOptionsMenu(menu);

			select(screen, menu, "关于");
			Intent about = shadowOf(screen).getNextStartedActivity();
			ViewGroup content = Robolectric.buildActivity(AboutActivity.class, about).setup().get()
					.findViewById(android.R.id.content);
			assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("ROOT"));

			select(screen, menu, "意见反馈");
			// Logs accumulate over the loop, so the screen at index i brings the count to i + 1.
			assertEquals(i + 1, ShadowLog.getLogsForTag("UMFeedbackService").stream()
					.filter(log -> log.msg.equals("openUmengFeedbackSDK")).count());

			// Deleted so the log holds only this reboot: a plain reboot followed by a busybox
			// reboot.
			Files.deleteIfExists(Phone.SYSTEM.resolve("su.log"));
			select(screen, menu, "重启");
			Phone.press(DialogInterface.BUTTON_POSITIVE);
			assertEquals("reboot \nbusybox reboot \n", Phone.suLog());

			// Cleared so wasKilled reflects only this screen's exit.
			ShadowProcess.clearKilledProcesses();
			select(screen, menu, "退出");
			Phone.press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		}
	}

	private static void select(Activity screen, Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				screen.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		// Fails the test when no menu item has that title.
		throw new AssertionError("no menu item " + title);
	}
}
