/*
 * Inflates the about layout when created; it keeps no state and reads nothing from its intent.
 */
package com.eldano.Font;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows what the app is, from the tab screens' About menu item.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
