/*
 * Shows the fonts whose download column is 1 in the local table "online", and prepares the app's
 * working files on first launch. onCreate binds the views, starts a background root check and
 * checks external storage. When checkIsFirst reports a first run, it creates the sdcard folders,
 * copies the bundled database and busybox into the private data directory, and backs up the system
 * fonts. Terminal runs commands through su and is shared by the root check, the backup and the
 * reboot item. A list tap reruns the same query and passes the row's _id to DetailActivity.
 */
package com.eldano.Font;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kuguo.ad.KuguoAdsManager;
import com.mobclick.android.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * The activity is its own listener for the tab views and for list taps, so both callbacks are
 * methods of this class.
 */
public class BendiActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	TextView textViewB1;
	TextView textViewB2;
	TextView textViewB3;
	/**
	 * Created with the activity as context while fields initialise; onCreate and each list tap
	 * call Select and then close on this one instance.
	 */
	MySqlite mySqlite = new MySqlite(this);
	Context context = this;
	ListView listView1;
	int point = 0;
	/**
	 * createDatabase creates the folder from rootDirectory but writes the file under
	 * DATABASE_PATH, so the two values must stay equal.
	 */
	private String rootDirectory = "/data/data/com.eldano.Font/databases/";
	private final String DATABASE_PATH = "/data/data/com.eldano.Font/databases/";
	private final String DATABASE_FILENAME = "eldano_font_db";
	private final String tools_PATH = "/data/data/com.eldano.Font/";
	private final String tools_FILENAME = "busybox";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bendi);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.action_bar);
		// create must run first, because it assigns listView1, which the adapter is set on further
		// down.
		create();
		// Returns at once; the root dialog may appear after the rest of onCreate has finished.
		checkRoot();
		checkSdcard();
		if (checkIsFirst()) {
			// newFolder makes only the last path element, so the parent folder has to come before
			// backup and diy, and backup has to exist before newFile writes into it.
			newFolder("/sdcard/com.eldano.Font");
			newFolder("/sdcard/com.eldano.Font/backup");
			newFolder("/sdcard/com.eldano.Font/diy");
			newFile("/sdcard/com.eldano.Font/backup/backup_en.ttf", null);
			newFile("/sdcard/com.eldano.Font/backup/backup.ttf", null);
			// The database must be copied before the query below reads the table "online".
			createDatabase();
			createTools();
			backupFont();
			MySharedPreference.write(context, "font_sp2", "ad", 1);
		}
		MySharedPreference.write(context, "font_sp2", "url",
				MobclickAgent.getConfigParams(context, "url"));
		KuguoAdsManager.getInstance().receivePushMessage(this, false);
		// The cursor stays open for the adapter; onDestroy closes it.
		Cursor cursor = mySqlite.Select("online", new String[] { "_id",
				"img1", "isUsing", "download", "size", "traditional", "english" },
				"download=?", new String[] { "1" });
		// bindView is overridden and fills every view itself, so the from/to mapping given here is
		// not what draws the rows.
		DataAdapter_bendi simpleCursorAdapter = new DataAdapter_bendi(this,
				R.layout.listview_item_bendi, cursor, new String[] { "img1",
						"isUsing" }, new int[] { R.id.imageView_font_img1,
						R.id.imageView_flag_using });
		listView1.setAdapter(simpleCursorAdapter);
		mySqlite.close();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onDestroy() {
		// After the superclass teardown, the cursor that onCreate left open for the list is
		// closed.
		super.onDestroy();
		((DataAdapter_bendi) listView1.getAdapter()).getCursor().close();
	}

	// 创建控件
	private void create() {
		textViewB1 = (TextView) findViewById(R.id.textViewB1);
		textViewB2 = (TextView) findViewById(R.id.textViewB2);
		textViewB3 = (TextView) findViewById(R.id.textViewB3);
		textViewB1.setOnClickListener(this);
		textViewB2.setOnClickListener(this);
		textViewB3.setOnClickListener(this);
		// B1 gets the unstacked background, marking it as the current tab; onClick gives it no
		// action.
		textViewB1.setBackgroundResource(R.drawable.zz_transparent_light_holo);
		textViewB2.setBackgroundResource(R.drawable.zz_stacked_transparent_light_holo);
		textViewB3.setBackgroundResource(R.drawable.zz_stacked_transparent_light_holo);
		listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reruns the onCreate query so that the tapped position maps to the same row, provided the
		// table has not changed in between; tapping the third item gives position 2, and
		// moveToPosition(2) reads that row's _id.
		Cursor cursor = mySqlite.Select("online", new String[] { "_id",
				"img1", "isUsing", "download", "size", "traditional", "english" },
				"download=?", new String[] { "1" });
		if (cursor.moveToPosition(position)) {
			System.err.println(position);
			Bundle bundle = new Bundle();
			bundle.putInt("_id",
					cursor.getInt(cursor.getColumnIndex("_id")));
			// This overload does not call finish, so going back returns here; the new
			// DetailActivity instance only supplies its class.
			junpActivity(new DetailActivity(), bundle);
		}
		cursor.close();
		mySqlite.close();
	}

	// 监听事件
	public void onClick(View v) {
		if (v instanceof TextView) {
			switch (v.getId()) {

			case R.id.textViewB2:
				// The one-argument overload finishes this screen before starting the next one.
				junpActivity(new OnlineActivity());
				break;
			case R.id.textViewB3:
				junpActivity(new SDActivity());
				break;

			default:
				break;
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is 1, so these items get ids 3 to 6, which match the cases in
		// onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST + 2, 3, "关于");
		menu.add(Menu.NONE, Menu.FIRST + 3, 4, "意见反馈");
		menu.add(Menu.NONE, Menu.FIRST + 4, 5, "重启");
		menu.add(Menu.NONE, Menu.FIRST + 5, 6, "退出");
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
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Each command runs in its own su process; if the first one
									// throws, the busybox form is skipped.
									try {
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
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Ends the whole process, not just this activity.
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).setNegativeButton("取消", null).create().show();
			break;
		default:
			break;

		}

		// Reports every item as handled, including ids that no case matches.
		return true;
	}

	// 检测root权限
	private void checkRoot() {
		// su may wait for the user to grant root, so it runs off the main thread; the dialog is
		// shown on it, unless the screen has been left meanwhile.
		new Thread() {
			public void run() {
				if (!isRooted()) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isFinishing())
								dialog_root().show();
						}
					});
				}
			}
		}.start();
	}

	private void checkSdcard() {
		// Any state other than MEDIA_MOUNTED, including a read-only card, leads to the exit
		// dialog.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			System.out.println("sdcard is ok");
		} else {
			System.out.println("sdcard is not ok");
			dialog_sdcrad().show();
		}

	}

	/**
	 * Builds the dialog and shows it, then returns it to the caller.
	 */
	private Dialog dialog_sdcrad() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("亲!没有检测到SD卡或者SD不能使用哦~请检查下再重启本软件哦~")
				.setPositiveButton("退出软件",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).create();
		dialog.show();
		return dialog;
	}

	private Dialog dialog_root() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("亲!没有取得ROOT权限哦!这样将会无法更换字体哦亲!继续使用吗亲~?")
				.setPositiveButton("继续使用",
						new DialogInterface.OnClickListener() {
							// An empty handler, so "继续使用" only dismisses the dialog.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setNegativeButton("退出软件",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();

							}
						}).create();
		dialog.show();
		return dialog;
	}

	/**
	 * 备份默认字体
	 */
	private void backupFont() {
		// Both cat lines go to one su shell, one command per line. They overwrite the two backup
		// files that onCreate created empty.
		String command = "cat /system/fonts/DroidSans.ttf > /sdcard/com.eldano.Font/backup/backup_en.ttf \n";
		command = command
				+ "cat /system/fonts/DroidSansFallback.ttf > /sdcard/com.eldano.Font/backup/backup.ttf \n";
		final String backup = command;
		// Off the main thread, as in checkRoot.
		new Thread() {
			public void run() {
				try {
					Terminal(backup);
					runOnUiThread(new Runnable() {
						public void run() {
							// Shown whenever Terminal returns without an exception; Terminal does
							// not check the exit status of cat.
							Toast.makeText(context, "当前系统字体已备份", 10).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 跳转activity
	 * 
	 * @param activity
	 */
	private void junpActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(this, activity.getClass());
		// The Intent is still delivered after finish, so the current screen is replaced rather
		// than stacked.
		finish();
		startActivity(intent);
	}

	/**
	 * 跳转activity
	 */
	private void junpActivity2(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(this, activity.getClass());
		startActivity(intent);
	}

	/**
	 * 跳转activity_含bundle
	 * 
	 * @param activity
	 * @param bundle
	 */
	private void junpActivity(Activity activity, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this, activity.getClass());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private boolean checkIsFirst() {
		boolean lb_isFirst = false;
		if (MySharedPreference.getString(this, "font_sp2", "isFirst") == "1") {
			MySharedPreference.write(this, "font_sp2", "isFirst", "true");
			lb_isFirst = true;
		} else if (MySharedPreference.getString(this, "font_sp2", "isFirst") == "true") {
			MySharedPreference.write(this, "font_sp2", "isFirst", "false");
		}
		return lb_isFirst;
	}

	/**
	 * 执行命令行
	 * 
	 * @param command
	 *            命令
	 * @throws Exception
	 */
	private DataInputStream Terminal(String command) throws Exception {
		// Blocks until su exits, so callers must be off the main thread. It returns the shell's
		// standard output to be read afterwards; error output is never read.
		Process process = Runtime.getRuntime().exec("su");
		OutputStream outstream = process.getOutputStream();
		DataOutputStream DOPS = new DataOutputStream(outstream);
		InputStream instream = process.getInputStream();
		DataInputStream DIPS = new DataInputStream(instream);
		String temp = command + "\n";
		// 将要执行的命令发送到Android系统命令行
		DOPS.writeBytes(temp);
		DOPS.flush();
		// exit ends the su shell; without it, waitFor below would not return.
		DOPS.writeBytes("exit\n");
		DOPS.flush();
		process.waitFor();// 使当前线程等待直到执行到此命令时再继续执行，避免读取流的时候发生异常
		return DIPS;
	}

	/**
	 * @return 是否root
	 */
	private boolean isRooted() {
		boolean flag = false;
		try {
			DataInputStream DIPS = Terminal("ls /data/");
			// True only if ls printed at least one line through su. No output, or any exception
			// such as a missing su, leaves the result false.
			if (DIPS.readLine() != null) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 新建文件夹
	 * 
	 * @param folderPath
	 *            文件夹地址
	 */
	private void newFolder(String folderPath) {
		try {
			File myFilePath = new File(folderPath);
			if (!myFilePath.exists()) {
				myFilePath.mkdir();
			}
		} catch (Exception e) {
			System.out.println("新建目录操作出错 ");
			e.printStackTrace();
		}
	}

	/**
	 * 新建文件
	 * 
	 * @param filePathAndName
	 *            文件地址
	 * @param fileContent
	 *            文件内容
	 */
	private void newFile(String filePathAndName, String fileContent) {
		try {
			File myFilePath = new File(filePathAndName);
			if (!myFilePath.exists()) {
				myFilePath.createNewFile();
			}
			// FileWriter truncates an existing file, so each call replaces the file's contents.
			FileWriter resultFile = new FileWriter(myFilePath);
			PrintWriter myFile = new PrintWriter(resultFile);
			myFile.println(fileContent);
			resultFile.close();
		} catch (Exception e) {
			System.out.println("新建文件操作出错 ");
			e.printStackTrace();
		}
	}

	// 如果是第一次安装这个软件，把数据库文件拷贝过来
	private void createDatabase() {
		try {
			// Copies the raw resource in 7168-byte chunks until read stops returning a positive
			// count; a 10000-byte resource is written as 7168 bytes and then 2832. Any exception
			// is swallowed silently.
			String databaseFilename = DATABASE_PATH + DATABASE_FILENAME;
			File dir = new File(rootDirectory);
			if (!dir.exists()) {
				dir.mkdir();
			}
			InputStream is = this.getResources().openRawResource(
					R.raw.eldano_font_db);
			FileOutputStream fos = new FileOutputStream(databaseFilename);
			byte[] buffer = new byte[7168];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (Exception e) {

		}
	}

	// 如果是第一次安装这个软件，把busybox文件拷贝过来
	private void createTools() {
		try {
			// Same chunked copy as createDatabase. The target is the app's data directory itself,
			// so no folder is created first.
			String toolsFilename = tools_PATH + tools_FILENAME;
			InputStream is = this.getResources().openRawResource(
					R.raw.busybox);
			FileOutputStream fos = new FileOutputStream(toolsFilename);
			byte[] buffer = new byte[7168];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (Exception e) {

		}
	}

	private void createFont(String fontPath, String fontName) {
		try {
			String fontFilename = fontPath + fontName;
			InputStream is = this.getResources().openRawResource(
					R.raw.busybox);
			FileOutputStream fos = new FileOutputStream(fontFilename);
			byte[] buffer = new byte[7168];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (Exception e) {

		}
	}

}
