/*
 * Shows the TrueType font files found in a folder on external storage, under a fixed instruction
 * row, and opens a detail screen for the font the user taps. onCreate sets a custom title bar,
 * wires the three top tab labels through findViewAndListener, then fills the list from getData
 * through a SimpleAdapter that reads the "text_content" and "text_file_size" keys. Tapping a tab
 * replaces this screen, while tapping a row or choosing About starts a screen on top of it. The
 * options menu also opens feedback, asks before rebooting through a root shell, or ends the
 * process.
 */
package com.eldano.Font;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SDActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	TextView textViewB1, textViewB2, textViewB3;

	ListView listView;

	Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
         // requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
         // the custom title layout to be applied.
         requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sd);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
              R.layout.action_bar);
		findViewAndListener();

		listView = (ListView) this.findViewById(R.id.listView3);

		SimpleAdapter listAdapter = new SimpleAdapter(this, getData(),
				R.layout.listview_item_file, new String[] { "text_content",
						"text_file_size" }, new int[] { R.id.text_content,
						R.id.text_file_size });
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(this);
	}

	public void findViewAndListener() {

		// 获取顶部的按钮
		textViewB1 = (TextView) findViewById(R.id.textViewB1);
		textViewB2 = (TextView) findViewById(R.id.textViewB2);
		textViewB3 = (TextView) findViewById(R.id.textViewB3);
		// 侦听器
		textViewB1.setOnClickListener(this);
		textViewB2.setOnClickListener(this);
		textViewB3.setOnClickListener(this);
		// 按钮背景改变
		textViewB1.setBackgroundResource(R.drawable.zz_stacked_transparent_light_holo);
		textViewB2.setBackgroundResource(R.drawable.zz_stacked_transparent_light_holo);
		// Only the third tab gets the plain background, which marks this screen's tab as the
		// selected one.
		textViewB3.setBackgroundResource(R.drawable.zz_transparent_light_holo);

		listView = (ListView) findViewById(R.id.listView3);

		listView.setOnItemClickListener(this);

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the instruction row that getData always puts first; its "file_path" is
		// "top" and it has no font, so taps on it are ignored.
		if (position != 0) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);

			Log.e(" = =", String.valueOf(map.get("file_path")) + map.get("text_content")
					+ map.get("text_file_size"));

			Bundle bundle = new Bundle();
			bundle.putString("file_name", (String) map.get("text_content"));
			bundle.putString("file_path", (String) map.get("file_path"));
			bundle.putString("come", "sd");
			// Only the class of the new instance is used to build the intent. "come" set to "sd"
			// tells the detail screen where the font came from, and this list stays open beneath
			// it.
			junpActivity(new Detail2Activity(), bundle);
		}
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text_content",
				"如果你需要安装第三方字体(Android系统仅支持ttf格式)，请将字体文件存放在内存卡下的/com.eldano.font/diy/目录下,然后再重新打开此页面。");
		map.put("file_path", "top");
		list.add(map);

		// If storage is not mounted, the list holds only the instruction row.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		try {
			if (sdCardExist) {
				File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
				File cardDir = new File(sdDir.getAbsolutePath()
						+ "/com.eldano.Font/diy");
				// listFiles returns null when the folder is missing, and the NullPointerException
				// is swallowed below, leaving just the instruction row; a failure partway through
				// keeps the rows already added.
				if ((cardDir.listFiles().length) > 0) {

					for (File currentFile : cardDir.listFiles()) {

						// Only the exact extensions "ttf" and "TTF" match, so "Ttf" is skipped. A
						// dotless name comes back whole, so a file named "ttf" also matches.
						if (getExtensionName(currentFile.getName()).equals(
								"ttf")
								|| getExtensionName(currentFile.getName())
										.equals("TTF")) {
							Map<String, Object> map1 = new HashMap<String, Object>();
							map1.put("text_content", currentFile.getName());
							map1.put("file_path", currentFile.getAbsolutePath());

							FileInputStream fis = new FileInputStream(
									currentFile);

							// Dot decimals whatever the locale, as Double.valueOf reads them.
							DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));// 设置保留位数
							// Size in megabytes with two decimals, for example 1234567 bytes gives
							// 1.234567, formatted as "1.23" and stored as "1.23M". Going through
							// Double drops trailing zeros, so 2500000 bytes shows "2.5M".
							Double kb = Double.valueOf(df.format(fis
									.available() / 1E06F));
							fis.close();

							map1.put("text_file_size", kb + "M");
							list.add(map1);
						}
					}
				}
			}
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * Returns the text after the last dot, so "a.b.ttf" gives "ttf". Null, empty, dotless or
	 * dot-ending names such as "font." come back unchanged.
	 */
	public static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	public void onClick(View v) {
		// 获取标签的 TextView
		if (v instanceof TextView) {
			// textViewB3 has no case, so tapping this screen's own tab does nothing.
			switch (v.getId()) {

			case R.id.textViewB1:
				junpActivity(new BendiActivity());
				break;

			// 其他按钮，跳到在线
			case R.id.textViewB2:
				junpActivity(new OnlineActivity());
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item IDs 3 to 6 are the values switched on in onOptionsItemSelected and also set the
		// display order.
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
										int which) {
									try {
										// Each call opens its own root shell and waits for it to
										// exit. If the first call throws, for example because su
										// cannot start, the busybox call is skipped and the trace
										// is printed.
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
										int which) {
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							}).setNegativeButton("取消", null).create().show();
			break;
		}

		// Every item reports as handled, including IDs this switch does not know.
		return true;
	}

	/*
	 * 跳转并关闭当前页面
	 */
	public void junpActivity(Activity junpActivity) {
		Intent intent = new Intent();
		intent.setClass(this, junpActivity.getClass());
		// finish only schedules teardown, so startActivity on this context still launches the
		// target, and Back will not return here.
		finish();
		startActivity(intent);
	}

	/*
	 * 跳转，不关闭当前页面
	 */
	public void junpActivity2(Activity junpActivity) {
		Intent intent = new Intent();
		intent.setClass(this, junpActivity.getClass());
		startActivity(intent);
	}

	public void junpActivity(Activity junpActivity, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this, junpActivity.getClass());

		// Unlike the one-argument overload, this does not call finish, so Back returns to the
		// list.
		intent.putExtras(bundle);

		startActivity(intent);
	}

	public DataInputStream Terminal(String cmd) throws Exception {
		Process process = Runtime.getRuntime().exec("su"); // 进入su权限
		OutputStream outstream = process.getOutputStream();
		DataOutputStream DOPS = new DataOutputStream(outstream);
		InputStream instream = process.getInputStream();
		DataInputStream DIPS = new DataInputStream(instream);
		String temp = cmd + "\n";
		DOPS.writeBytes(temp);
		DOPS.flush();
		// Without "exit" the su shell would keep waiting for input and waitFor would block this
		// thread.
		DOPS.writeBytes("exit\n");
		DOPS.flush();
		process.waitFor();
		// The returned stream is the shell's standard output, readable only after the process has
		// ended; callers here ignore it.
		return DIPS;
	}

}
