/*
 * Shows the detail page for one row of the "online" table and runs its download, delete and
 * install actions. create reads the row picked by the "_id" extra, derives two font paths relative
 * to /sdcard/com.eldano.Font/ and enables buttons from the row's download flag. Download hands the
 * id to DownloadService and closes the page, while delete removes the archive and both font files
 * and clears the flag. Install asks which fonts to replace, then on a background thread probes the
 * root shell for busybox, mount or chmod and picks one of three installers. Each installer builds
 * one shell script, marks the row as in use and runs the script through su, and the script ends by
 * rebooting.
 */
package com.eldano.Font;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kuguo.ad.KuguoAdsManager;
import com.mobclick.android.MobclickAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class DetailActivity extends Activity implements View.OnClickListener {
	ImageView imageView_img2;
	Button button_download, button_install, button_delete;
	/**
	 * img2 is a drawable resource id resolved from the row's image name. download is the row's
	 * flag: 0 means not downloaded and 1 means downloaded; any other value leaves all three
	 * buttons enabled.
	 */
	int img2, download;
	/**
	 * droidsansfallback and droidsans are paths relative to /sdcard/com.eldano.Font/, built from
	 * en in create and shell-quoted by each installer.
	 */
	String ch, en, size, url, droidsansfallback, droidsans;
	Cursor cursor;

	/**
	 * The helper is closed at the end of create, and each later update (delete or install) closes
	 * it again after its statements.
	 */
	MySqlite mySqlite = new MySqlite(this);
	TextView textView_title;
	ImageButton imageButton_back;
	Bundle bundle;
	/**
	 * Lets the anonymous dialog listeners reach the activity as a Context.
	 */
	Context context = this;
	/**
	 * Index picked in the install dialog: 0 replaces both fonts, 1 only the fallback font and 2
	 * only the sans fonts.
	 */
	int whichItem = 0;
	int _id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		// The custom title must be requested before setContentView, and its layout can only be set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.detail1);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.action_bar_detail);
		create();
		// The support dialog is shown on every open, after create has filled the page.
		dialog_support().show();
	}

	private void create() {
		bundle = this.getIntent().getExtras();
		// getInt gives 0 when the extra is absent, which then selects no matching row in the usual
		// case.
		_id = bundle.getInt("_id");
		cursor = mySqlite.Select("online",
				new String[] { "_id", "ch", "en", "img2", "url", "size",
						"download" }, "_id=?", new String[] { _id + "" });
		// Only the first matching row is read. With no row the strings stay null, so the paths
		// become "null/null.ttf" and img2 stays 0.
		if (cursor.moveToNext()) {
			ch = cursor.getString(cursor.getColumnIndex("ch"));
			en = cursor.getString(cursor.getColumnIndex("en"));
			url = cursor.getString(cursor.getColumnIndex("url"));
			size = cursor.getString(cursor.getColumnIndex("size"));
			download = cursor.getInt(cursor.getColumnIndex("download"));
			// getIdentifier returns 0 when no drawable has that name in this package.
			img2 = getResources().getIdentifier(
					cursor.getString(cursor.getColumnIndex("img2")),
					"drawable", "com.eldano.Font");
		}
		Log.e("_id", _id + "");
		// For en "abc" this gives "abc/abc.ttf" for the fallback font and "abc/abc_en.ttf" for the
		// sans fonts.
		droidsansfallback = en + "/" + en + ".ttf";
		droidsans = en + "/" + en + "_en.ttf";

		// 取控件
		imageView_img2 = (ImageView) findViewById(R.id.imageView_img2);
		button_download = (Button) findViewById(R.id.button_download);
		button_install = (Button) findViewById(R.id.button_install);
		button_delete = (Button) findViewById(R.id.button_delete);

		textView_title = (TextView) findViewById(R.id.textView_title);
		imageButton_back = (ImageButton) findViewById(R.id.imageButton_back);

		// 设置数据
		imageView_img2.setImageResource(img2);
		textView_title.setText(" " + ch);

		// 判断
		if (download == 0) {
			button_install.setEnabled(false);
			button_delete.setEnabled(false);
		}
		if (download == 1) {
			button_download.setEnabled(false);

		}
		// 监听事件
		button_download.setOnClickListener(this);
		button_install.setOnClickListener(this);
		button_delete.setOnClickListener(this);
		imageButton_back.setOnClickListener(this);

		// The cursor is closed only after every column has been read into the fields above.
		cursor.close();
		mySqlite.close();
	}

	@Override
	public void onClick(View v) {
		// ImageButton is not a Button subclass, so the back button is handled only by the second
		// block.
		if (v instanceof Button) {
			switch (v.getId()) {
			case R.id.button_download:
				MobclickAgent.onEvent(this, "download_event2", ch);
				// Only the row id goes to the service. The page finishes at once, so its button
				// states are rebuilt from the table the next time it opens.
				Intent intent = new Intent(this, DownloadService.class);
				intent.putExtra("_id", _id);
				startService(intent);
				Toast.makeText(context, "请下载完毕后再下载另外的字体", Toast.LENGTH_LONG)
						.show();
				finish();
				System.err.println("download onclick");
				break;
			case R.id.button_install:
				MobclickAgent.onEvent(this, "install_event2", ch);
				dialog_install().show();
				break;
			case R.id.button_delete:
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("确认删除?")
						.setPositiveButton("删除",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										MobclickAgent.onEvent(context,
												"delete_event", ch);
										// These calls use the override at the bottom, which takes
										// full paths. The archive is named from url plus ".zip",
										// and resetting the flag re-enables Download on the next
										// open.
										deleteFile("/sdcard/com.eldano.Font/"
												+ url + ".zip");
										deleteFile("/sdcard/com.eldano.Font/"
												+ droidsans);
										deleteFile("/sdcard/com.eldano.Font/"
												+ droidsansfallback);
										mySqlite.exe("update online set download =0 where _id="
												+ _id);
										mySqlite.close();
										finishActivity();
									}
								}).setNegativeButton("取消", null).create()
						.show();

				break;
			}
		}
		if (v instanceof ImageButton) {
			switch (v.getId()) {
			case R.id.imageButton_back:
				finish();
				break;
			}
		}
	}

	private Dialog dialog_install() {
		// Resetting matches the default checked item 0, so pressing OK without touching the list
		// installs choice 0.
		whichItem = 0; // 每次打开都从默认选项开始
		Dialog dialog_install = new AlertDialog.Builder(this)// 创建对话框
				.setIcon(R.drawable.ic_launcher).setTitle("提示")
				.setSingleChoiceItems(R.array.install_select_item, 0,// 可以选择的项目名称和默认选项
						new DialogInterface.OnClickListener() {// 设置监听器，这里是一个内部类，可以不新建一个类
							public void onClick(DialogInterface dialog,
									int whichButton) {
								whichItem = whichButton;
								System.err.println(whichButton);
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						System.err.println("click ok" + whichItem);
						// The choice is copied into a final local because the thread runs later
						// and whichItem can change if the dialog is opened again.
						final int item = whichItem;
						// su可能要等用户授权,所以在后台线程中安装
						new Thread() {
							public void run() {
								// Probes run in this order: busybox on the path selects the cp
								// installer, then mount in /system/bin selects the cat installer,
								// then chmod selects the bundled busybox. Each probe opens its own
								// su shell.
								if (haveBusybox()) {
									installFont_cp(item);// 默认busybox cp

								} else {
									if (haveBin("mount")) {
										installFont_cat(item);// cat
									} else {
										if (haveBin("chmod")) {
											installFont_busybox(item);// 内置busybox chmod
										} else {
											// This runs on the background thread, so toast posts
											// the message to the UI thread.
											toast("安装失败,手机缺少必要的安装文件,建议安装busybox");
										}
									}
								}
							}
						}.start();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.err.println("click cancel");
					}
				}).create();

		return dialog_install;
	}

	/**
	 * The positive button opens the ad library's app list, and the negative button only dismisses
	 * the dialog.
	 */
	private Dialog dialog_support() {
		Dialog dialog_support = new AlertDialog.Builder(this)// 创建对话框
				.setTitle("提示")
				.setMessage("高二学生开发本软件不容易,服务器昂贵,如果你想支持我的话就帮我下载个软件把")
				.setPositiveButton("下载个软件支持我",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								KuguoAdsManager.getInstance().showAppList(
										context);
							}
						}).setNegativeButton("不支持", null).create();

		return dialog_support;
	}

	private Dialog dialog_support2() {
		Dialog dialog_support = new AlertDialog.Builder(this)// 创建对话框
				.setTitle("提示")
				.setMessage("高二学生开发本软件不容易,服务器昂贵,支持我的话就点点屏幕上那个'精品推荐'下几个软件呗~")
				.setPositiveButton("确定", null).create();
		return dialog_support;
	}

	// 根据SharedPreference中的值决定是否显示支持我
	private void show_dialog_support() {
		if (MySharedPreference.getInt(this, "font_sp2", "ad") == 1) {
			dialog_support2().show();
		} else {
			if (MySharedPreference.getInt(this, "font_sp2", "point") == 0) {
				dialog_support2().show();
			}
		}
	}

	/*
	 * 从安装线程显示提示
	 */
	private void toast(final String text) {
		// Toasts must be created on the UI thread, and the installers call this from their worker
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/*
	 * 用su执行命令,返回标准输出
	 */
	private String Terminal(String command) throws Exception {
		// Writes the command and then exit into a su shell, reads its stdout byte by byte until
		// end of stream, then waits for the process. Stderr is never read. The call blocks the
		// whole time, so it must stay off the UI thread.
		Process process = Runtime.getRuntime().exec("su");
		OutputStream outstream = process.getOutputStream();
		DataOutputStream DOPS = new DataOutputStream(outstream);

		// The newline ends the command line. The following exit makes the shell end, so the read
		// loop below reaches end of stream.
		String temp = command + "\n";
		DOPS.writeBytes(temp); // 这里写入你的命令
		DOPS.flush();
		DOPS.writeBytes("exit\n");
		DOPS.flush();
		InputStream standardOutput = process.getInputStream();
		String output = "";
		int c;
		while ((c = standardOutput.read()) != -1) {
			// Each byte becomes one char, so multi-byte UTF-8 output is not decoded. Callers only
			// test for emptiness or for an ASCII substring.
			output += (char) c;
		}
		// Stdout is drained before waiting, so the shell cannot stall on a full output pipe while
		// this thread waits.
		process.waitFor();

		standardOutput.close();
		process.destroy();
		return output;
	}

	/*
	 * 用mount挂载分区,用cat命令安装字体
	 */
	private void installFont_cat(int item) {
		System.err.println("installFont_cat");
		toast("installFont_cat");
		// Quoting keeps names with spaces or quotes as one shell word. The shell joins
		// /sdcard/com.eldano.Font/ with the quoted part, as in
		// /sdcard/com.eldano.Font/'abc/abc.ttf'.
		final String droidsansfallback = shellQuote(this.droidsansfallback);
		final String droidsans = shellQuote(this.droidsans);

		String commbusybox = "";

		// /system and /system/fonts are remounted read-write before any font file is written.
		commbusybox += "mount -o remount -rw rootfs /system/ \n";
		commbusybox += "mount -o remount -rw rootfs /system/fonts/ \n";
		// An item outside 0 to 2 adds no font commands, but the script still remounts and reboots.
		switch (item) {
		case 0:

			// 更改DroidSansFallback.ttf和DroidSans.ttf 和DroidSans-Bold.ttf
			commbusybox += "cat /sdcard/com.eldano.Font/" + droidsansfallback
					+ " > /system/fonts/DroidSansFallback.ttf \n";
			commbusybox += "chmod 777 /system/fonts/DroidSansFallback.ttf \n";
			// On Ice Cream Sandwich and later the sans file replaces Roboto-Regular and
			// Roboto-Bold, and on older systems it replaces DroidSans and DroidSans-Bold. The same
			// file is used for both the regular and bold targets.
			if (isICS()) {
				commbusybox += "cat  /sdcard/com.eldano.Font/" + droidsans
						+ " > /system/fonts/Roboto-Regular.ttf \n";
				commbusybox += "cat  /sdcard/com.eldano.Font/" + droidsans
						+ " > /system/fonts/Roboto-Bold.ttf \n";
				commbusybox += "chmod 777 /system/fonts/Roboto-Regular.ttf \n";
				commbusybox += "chmod 777 /system/fonts/Roboto-Bold.ttf \n";
			} else {
				commbusybox += "cat /sdcard/com.eldano.Font/" + droidsans
						+ " > /system/fonts/DroidSans.ttf \n";
				commbusybox += "cat  /sdcard/com.eldano.Font/" + droidsans
						+ " > /system/fonts/DroidSans-Bold.ttf \n";
				commbusybox += "chmod 777 /system/fonts/DroidSans.ttf \n";
				commbusybox += "chmod 777 /system/fonts/DroidSans-Bold.ttf \n";
			}

			break;
		case 1:
			// 更改DroidSansFallback.ttf
			commbusybox += "cat /sdcard/com.eldano.Font/"
					+ droidsansfallback
					+ " > /system/fonts/DroidSansFallback.ttf \n";
			commbusybox += "chmod 777 /system/fonts/DroidSansFallback.ttf \n";

			break;
		case 2:
			// 更改DroidSans.ttf 和DroidSans-Bold.ttf
			if (isICS()) {
				commbusybox += "cat  /sdcard/com.eldano.Font/" + droidsans
						+ " > /system/fonts/Roboto-Regular.ttf \n";
				commbusybox += "cat  /sdcard/com.eldano.Font/" + droidsans
						+ " > /system/fonts/Roboto-Bold.ttf \n";
				commbusybox += "chmod 777 /system/fonts/Roboto-Regular.ttf \n";
				commbusybox += "chmod 777 /system/fonts/Roboto-Bold.ttf \n";
			} else {
				commbusybox += "cat /sdcard/com.eldano.Font/" + droidsans
						+ " > /system/fonts/DroidSans.ttf \n";
				commbusybox += "cat  /sdcard/com.eldano.Font/" + droidsans
						+ " > /system/fonts/DroidSans-Bold.ttf \n";
				commbusybox += "chmod 777 /system/fonts/DroidSans.ttf \n";
				commbusybox += "chmod 777 /system/fonts/DroidSans-Bold.ttf \n";
			}

			break;
		}
		// 重启手机
		commbusybox += "reboot \n";

		// Every row's isUsing is cleared before this row is set, so at most one row is marked. The
		// marking happens before the script runs, and a Terminal exception is only printed.
		mySqlite.exe("update online set isUsing='0'");
		mySqlite.exe("update online set isUsing='1' where _id="
				+ String.valueOf(_id));
		mySqlite.close();
		try {
			Terminal(commbusybox);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println("installFont_cat done");
	}

	/*
	 * 挂载分区 用busybox cp命令替换字体 用busybox的chmod命令修改权限 用reboot和busybox reboot重启手机
	 */
	private void installFont_cp(int item) {
		toast("installFont_cp");
		final String droidsansfallback = shellQuote(this.droidsansfallback);
		final String droidsans = shellQuote(this.droidsans);

		System.err.println("installFont_cp");
		String commbusybox = "";

		// 挂载分区
		commbusybox += "mount -o remount -rw rootfs /system/ \n";
		commbusybox += "mount -o remount -rw rootfs /system/fonts/ \n";

		// -f forces the overwrite of the existing target file.
		String command = "busybox cp -f ";

		switch (item) {
		case 0:
			// 更改DroidSansFallback.ttf和DroidSans.ttf 和DroidSans-Bold.ttf
			commbusybox += command + "/sdcard/com.eldano.Font/"
					+ droidsansfallback
					+ " /system/fonts/DroidSansFallback.ttf \n";

			commbusybox += "busybox chmod 777 /system/fonts/DroidSansFallback.ttf \n";
			if (isICS())
			{
				// On this branch the font is first copied to two temporary names on /sdcard, then
				// each is moved into /system/fonts.
				commbusybox += command + " /sdcard/com.eldano.Font/"
						+ droidsans
						+ " /sdcard/com.eldano.Font/Roboto-Regular.ttf \n";
				commbusybox += command + " /sdcard/com.eldano.Font/"
						+ droidsans
						+ " /sdcard/com.eldano.Font/Roboto-Bold.ttf \n";
				commbusybox += "busybox mv  /sdcard/com.eldano.Font/Roboto-Regular.ttf"
						+ " /system/fonts/Roboto-Regular.ttf \n";
				commbusybox += "busybox mv  /sdcard/com.eldano.Font/Roboto-Bold.ttf"
						+ " /system/fonts/Roboto-Bold.ttf \n";

				commbusybox += "busybox chmod 777 /system/fonts/Roboto-Regular.ttf \n";
				commbusybox += "busybox chmod 777 /system/fonts/Roboto-Bold.ttf \n";
			} else {
				commbusybox += command + " /sdcard/com.eldano.Font/"
						+ droidsans + " /system/fonts/DroidSans.ttf \n";
				commbusybox += command + " /sdcard/com.eldano.Font/"
						+ droidsans + " /system/fonts/DroidSans-Bold.ttf \n";
				commbusybox += "busybox chmod 777 /system/fonts/DroidSans.ttf \n";
				commbusybox += "busybox chmod 777 /system/fonts/DroidSans-Bold.ttf \n";
			}

			break;
		case 1:
			// 更改DroidSansFallback.ttf
			commbusybox += command + "/sdcard/com.eldano.Font/"
					+ droidsansfallback
					+ " /system/fonts/DroidSansFallback.ttf \n";
			commbusybox += "busybox chmod 777 /system/fonts/DroidSansFallback.ttf \n";
			break;
		case 2:
			// 更改DroidSans.ttf 和DroidSans-Bold.ttf
			if (isICS())
			{
				commbusybox += command + " /sdcard/com.eldano.Font/"
						+ droidsans
						+ " /sdcard/com.eldano.Font/Roboto-Regular.ttf \n";
				commbusybox += command + " /sdcard/com.eldano.Font/"
						+ droidsans
						+ " /sdcard/com.eldano.Font/Roboto-Bold.ttf \n";
				commbusybox += "busybox mv  /sdcard/com.eldano.Font/Roboto-Regular.ttf"
						+ " /system/fonts/Roboto-Regular.ttf \n";
				commbusybox += "busybox mv  /sdcard/com.eldano.Font/Roboto-Bold.ttf"
						+ " /system/fonts/Roboto-Bold.ttf \n";

				commbusybox += "busybox chmod 777 /system/fonts/Roboto-Regular.ttf \n";
				commbusybox += "busybox chmod 777 /system/fonts/Roboto-Bold.ttf \n";
			} else {
				commbusybox += command + " /sdcard/com.eldano.Font/"
						+ droidsans + " /system/fonts/DroidSans.ttf \n";
				commbusybox += command + " /sdcard/com.eldano.Font/"
						+ droidsans + " /system/fonts/DroidSans-Bold.ttf \n";
				commbusybox += "busybox chmod 777 /system/fonts/DroidSans.ttf \n";
				commbusybox += "busybox chmod 777 /system/fonts/DroidSans-Bold.ttf \n";
			}

			break;
		}
		// 重启手机
		commbusybox += "reboot \n";
		// The plain reboot runs first, and busybox reboot follows as a second attempt.
		commbusybox += "busybox reboot \n";

		mySqlite.exe("update online set isUsing='0'");
		mySqlite.exe("update online set isUsing='1' where _id="
				+ String.valueOf(_id));
		mySqlite.close();
		try {
			Terminal(commbusybox);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println("installFont_cp done");

	}

	/*
	 * 用data/data文件夹中的busybox安装字体
	 */
	private void installFont_busybox(int item) {
		System.err.println("installFont_busybox");
		toast("installFont_busybox");

		String comm = "";
		final String droidsansfallback = shellQuote(this.droidsansfallback);
		final String droidsans = shellQuote(this.droidsans);

		// 设置busybox执行权限
		comm += "chmod 777 /data/data/com.eldano.Font/busybox \n";

		// 挂载分区
		comm += "/data/data/com.eldano.Font/busybox mount -o remount -rw rootfs /system/ \n";
		comm += "/data/data/com.eldano.Font/busybox mount -o remount -rw rootfs /system/fonts/ \n";

		// Every later step uses the binary by its full path, so nothing depends on busybox being
		// on the shell path.
		String command = "/data/data/com.eldano.Font/busybox cp -f ";
		switch (item) {
		case 0:
			// 更改DroidSansFallback.ttf和DroidSans.ttf
			comm += command
					+ "/sdcard/com.eldano.Font/"
					+ droidsansfallback
					+ " /system/fonts/DroidSansFallback.ttf \n";
			comm += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/DroidSansFallback.ttf \n";

			if (isICS())
			{
				comm += command + " /sdcard/com.eldano.Font/" + droidsans
						+ " /system/fonts/Roboto-Regular.ttf \n";
				comm += command + " /sdcard/com.eldano.Font/" + droidsans
						+ " /system/fonts/Roboto-Bold.ttf \n";
				comm += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/Roboto-Regular.ttf \n";
				comm += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/Roboto-Bold.ttf \n";
			} else {
				comm += command + " /sdcard/com.eldano.Font/" + droidsans
						+ " /system/fonts/DroidSans.ttf \n";
				comm += command + " /sdcard/com.eldano.Font/" + droidsans
						+ " /system/fonts/DroidSans-Bold.ttf \n";
				comm += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/DroidSans.ttf \n";
				comm += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/DroidSans-Bold.ttf \n";
			}

			break;
		case 1:
			// 更改DroidSansFallback.ttf
			comm += command
					+ "/sdcard/com.eldano.Font/"
					+ droidsansfallback
					+ " /system/fonts/DroidSansFallback.ttf \n";
			comm += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/DroidSansFallback.ttf \n";
			break;
		case 2:
			// 更改DroidSans.ttf 和DroidSans-Bold.ttf
			if (isICS())
			{
				comm += command + " /sdcard/com.eldano.Font/" + droidsans
						+ " /system/fonts/Roboto-Regular.ttf \n";
				comm += command + " /sdcard/com.eldano.Font/" + droidsans
						+ " /system/fonts/Roboto-Bold.ttf \n";
				comm += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/Roboto-Regular.ttf \n";
				comm += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/Roboto-Bold.ttf \n";
			} else {
				comm += command + " /sdcard/com.eldano.Font/" + droidsans
						+ " /system/fonts/DroidSans.ttf \n";
				comm += command + " /sdcard/com.eldano.Font/" + droidsans
						+ " /system/fonts/DroidSans-Bold.ttf \n";
				comm += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/DroidSans.ttf \n";
				comm += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/DroidSans-Bold.ttf \n";
			}
			break;
		}

		// 重启手机
		comm += "/data/data/com.eldano.Font/busybox reboot \n";

		mySqlite.exe("update online set isUsing='0'");
		mySqlite.exe("update online set isUsing='1' where _id="
				+ String.valueOf(_id));
		mySqlite.close();
		try {
			Terminal(comm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println("installFont_cp done");
	}

	private boolean isICS() {
		// Build.VERSION.SDK is a string and is parsed here. Values at or above the Ice Cream
		// Sandwich code select the Roboto targets.
		return Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/*
	 * 将参数放入单引号,作为shell中的单个词
	 */
	private static String shellQuote(String s) {
		// Each quote is closed, escaped and reopened. For example, a'b becomes 'a'\''b', which the
		// shell reads as the single word a'b.
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/*
	 * 判断/system/bin中是否有指定的文件
	 */
	private boolean haveBin(String name) {
		boolean result = false;
		try {
			// The listing of /system/bin is taken through su, and the check is a plain substring
			// test on the whole output, so any entry containing the name counts.
			String command = "cd /system/bin/ \n";
			command += "ls";
			String output = Terminal(command);
			int index = output.indexOf(name);
			if (index >= 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private boolean haveBusybox() {
		boolean result = false;
		try {

			String command = "busybox";
			// Terminal returns the very "" literal when nothing was read, so this reference test
			// is false only for empty output. An exception from su leaves the result false.
			if (Terminal(command) != "") {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private boolean isServiceRun(Context context) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName()
					.equals("com.eldano.Font.DownloadService")) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	private void finishActivity() {
		finish();
	}

	@Override
	public boolean deleteFile(String fileName) {
		// This overrides Context.deleteFile, which takes names inside the app's private files
		// directory; here the argument is treated as a full path. Directories and missing paths
		// return false.
		File file = new File(fileName);
		if (file.isFile() && file.exists()) {
			file.delete();
			return true;
		}
		return false;
	}

}
