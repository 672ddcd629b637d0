/*
 * Lists the online table's rows whose backup is 0, ordered by _id, and opens DetailActivity with
 * the tapped row's _id. The bottom text views switch to BendiActivity or SDActivity and finish
 * this screen. The options menu offers about, feedback, a reboot through a root shell, and exit by
 * killing the process. The list's cursor stays open for the adapter and is closed in onDestroy.
 */
package com.eldano.Font;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class OnlineActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ListView listView1;
	TextView textViewB1, textViewB2, textViewB3;
	MySqlite mySqlite = new MySqlite(this);
	Context context = this;
	int point = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题
		setContentView(R.layout.online);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.action_bar);
		// 初始化
		create();
		// Stores a remote configuration value under the key "hide" in the font_sp2 preferences.
		MySharedPreference.write(context, "font_sp2", "hide", MobclickAgent.getConfigParams(context, "hide_hiapk_614"));
		// 显示数据
		Cursor cursor = mySqlite.Select("online", new String[] { "_id", "ch",
				"img1", "size", "download", "good", "traditional", "english" },
				"backup=?", new String[] { "0" }, "_id");
		// The four column names map, in order, onto the four view ids below.
		DataAdapter_online simpleCursorAdapter = new DataAdapter_online(this,
				R.layout.listview_item_online, cursor, new String[] { "size",
						"img1", "download", "good" }, new int[] {
						R.id.textView_font_size, R.id.imageView_font_img1,
						R.id.imageView_flag_download, R.id.imageView_flag_good });
		listView1.setAdapter(simpleCursorAdapter);
		mySqlite.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((DataAdapter_online) listView1.getAdapter()).getCursor().close();
	}

	private void create() { // 初始化控件
		listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setOnItemClickListener(this);
		textViewB1 = (TextView) findViewById(R.id.textViewB1);
		textViewB2 = (TextView) findViewById(R.id.textViewB2);
		textViewB3 = (TextView) findViewById(R.id.textViewB3);
		textViewB1.setOnClickListener(this);
		textViewB2.setOnClickListener(this);
		textViewB3.setOnClickListener(this);
		textViewB1.setBackgroundResource(R.drawable.zz_stacked_transparent_light_holo);
		textViewB2.setBackgroundResource(R.drawable.zz_transparent_light_holo);
		// textViewB2 gets its own background and has no case in onClick, so tapping it does
		// nothing.
		textViewB3.setBackgroundResource(R.drawable.zz_stacked_transparent_light_holo);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		System.err.println(position);
		Bundle bundle = new Bundle();
		// The adapter's item id is the row's _id.
		bundle.putInt("_id", (int) id);
		// The new instance serves only for its class; this screen is not finished, so Back returns
		// to the list.
		junpActivity(new DetailActivity(), bundle);
		mySqlite.close();
	}

	@Override
	public void onClick(View v) {
		if (v instanceof TextView) {
			switch (v.getId()) {
			case R.id.textViewB1:
				// This overload finishes the list before starting the target.
				junpActivity(new BendiActivity());
				break;
			case R.id.textViewB3:
				junpActivity(new SDActivity());
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 3 to 6 are the values matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 3, 3, "关于");
		menu.add(Menu.NONE, 4, 4, "意见反馈");
		menu.add(Menu.NONE, 5, 5, "重启");
		menu.add(Menu.NONE, 6, 6, "退出");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 3:
			junpActivity2(new AboutActivity());
			break;
		case 4:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case 5:
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("是否重启?")
					.setPositiveButton("重启",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									try {
										// Each call starts its own root shell; the second command
										// runs only after the first shell exits, and only if the
										// first call did not throw.
										Terminal("reboot");
										Terminal("busybox reboot");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton("取消", null).create().show();
			break;
		case 6:
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("是否退出?")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Ends the whole app process at once instead of finishing
									// activities one by one.
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							}).setNegativeButton("取消", null).create().show();

			break;
		}
		return true;
	}

	public void junpActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(this, activity.getClass());
		// finish only marks this activity to close; the startActivity call after it still runs.
		finish();
		startActivity(intent);
	}

	/**
	 * Opens the target and keeps this activity on the back stack.
	 */
	public void junpActivity2(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(this, activity.getClass());
		startActivity(intent);
	}

	public void junpActivity(Activity activity, Bundle b) {
		Intent intent = new Intent();
		intent.setClass(this, activity.getClass());
		intent.putExtras(b);
		// The bundle's extras, such as _id, reach the target through its intent.
		startActivity(intent);
	}

	// Runs a command in a root shell and waits for it to finish
	private DataInputStream Terminal(String str) throws Exception {
		// Writes the command and then "exit" to su's input, and waitFor blocks the calling thread,
		// here the UI thread, until the shell ends; the returned output stream is never read by
		// the callers here.
		Process process = Runtime.getRuntime().exec("su");

		OutputStream outstream = process.getOutputStream();
		DataOutputStream DOPS = new DataOutputStream(outstream);

		InputStream instream = process.getInputStream();
		DataInputStream DIPS = new DataInputStream(instream);

		String temp = str + '\n';
		DOPS.writeBytes(temp);
		DOPS.flush();

		DOPS.writeBytes("exit\n");
		DOPS.flush();
		process.waitFor();

		return DIPS;
	}
}
