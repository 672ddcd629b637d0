/*
 * Launches the home activity on the phone laid out by Phone and lets it settle, then prints one
 * report: the message of a dialog that is still showing, the latest toast text, and one line per
 * list row read from its cursor.
 */
package com.eldano.Font;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (left out of the test run): starts the manifest's launcher activity
 * on a freshly laid-out rooted stand-in phone and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone.layOut(true, true, "mount", "chmod");
		Activity home = Phone.launch();
		Phone.settle();
		StringBuilder screen = new StringBuilder("\n== " + home.getClass().getSimpleName() + " ==\n");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is still returned after it has been dismissed, so isShowing skips one
		// that is already closed.
		if (dialog != null && dialog.isShowing()) {
			TextView message = dialog.findViewById(android.R.id.message);
			screen.append("dialog: ").append(message.getText()).append('\n');
		}
		// If no toast was shown, this prints "null".
		screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		ListView list = home.findViewById(R.id.listView1);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter's items are cast to Cursor, so an adapter that is not backed by a cursor
			// throws here.
			Cursor row = (Cursor) list.getAdapter().getItem(i);
			// For example, row 0 with size "12", traditional 1, english 0 and isUsing 1 prints "1.
			// <img1>  size 12  繁 yes  英 no  (in use)".
			screen.append(String.format("%d. %s  size %s  繁 %s  英 %s%s%n", i + 1,
					row.getString(row.getColumnIndex("img1")), row.getString(row.getColumnIndex("size")),
					yes(row, "traditional"), yes(row, "english"), row.getInt(row.getColumnIndex("isUsing")) == 1 ? "  (in use)" : ""));
		}
		System.out.println(screen);
	}

	/**
	 * Any nonzero value reads as "yes", and only 0 gives "no".
	 */
	private static String yes(Cursor row, String column) {
		return row.getInt(row.getColumnIndex(column)) == 0 ? "no" : "yes";
	}
}
