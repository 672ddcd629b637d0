/*
 * Previews a font file named by the Intent extras "file_path" and "file_name" on three text views,
 * and can install it over the system fonts through a root shell. onCreate calls create to read the
 * extras and apply the typeface. The install button opens a choice dialog whose OK handler checks
 * the path and then, on a background thread, probes the device to pick one of three installers.
 * Each installer builds a newline-separated script that remounts /system writable, writes the
 * font, sets its mode and reboots, and hands it to Terminal, which pipes it into su. The
 * installers read the shared fileName field, and the dialog sets whichItem.
 */
package com.eldano.Font;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.kuguo.ad.KuguoAdsManager;
import com.mobclick.android.MobclickAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Detail2Activity extends Activity implements View.OnClickListener {


	TextView textView1,textView2,textView3,textView_title;
	ImageButton imageButton_back;
	Context context=this;
	int point=0;
	Bundle bundle;
	/**
	 * Set to 0 each time the install dialog opens, matching the item it checks by default.
	 */
	int whichItem;
	Button button;
	Dialog dialogWaitting;
	/**
	 * Font file name relative to the diy folder, taken from the "file_name" extra in create; the
	 * path check and every installer read it.
	 */
	String fileName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.detail2);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.action_bar_detail);

		// Must run before the next line, since create assigns textView_title and fileName.
		create();
		textView_title.setText(" "+fileName);
		// Opens on every creation, even after a failed font load, because finish() inside create
		// does not stop the rest of onCreate.
		dialog_support().show();
	}


	private void create() {

		dialogWaitting = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("正在安装请耐心等待,安装完成后会有提示,期间请勿进行操作").setCancelable(false)
				.create();

		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
	    textView_title = (TextView) findViewById(R.id.textView_title);
		imageButton_back = (ImageButton) findViewById(R.id.imageButton_back);

		// Both extras must be present; without them bundle or the path is null and the calls below
		// throw.
		bundle =getIntent().getExtras();
		button = (Button) findViewById(R.id.button_install);
		fileName=bundle.getString("file_name");
		Log.e(" = =", bundle.getString("file_path"));

		button.setOnClickListener(this);
		imageButton_back.setOnClickListener(this);


		try {
			// createFromFile throws a runtime exception when the file cannot be read as a font;
			// the catch below then shows an error toast and closes the activity.
			Typeface tf = Typeface.createFromFile(bundle.getString("file_path"));//1.字体路径

			setTitle(bundle.getString("file_name"));
			textView1.setTypeface(tf);
			textView2.setTypeface(tf);
			textView3.setTypeface(tf);


		} catch (Exception e1) {
			Toast.makeText(context, "读取字体出错,请确认是否为ttf格式",2).show();
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		// Both checks run, but at most one matches: ImageButton derives from ImageView, not
		// Button, so the back button only reaches the second switch.
		if(v instanceof Button){
			switch (v.getId()) {
			case R.id.button_install:
				dialog_install().show();
				break;

			default:
				break;
			}
		}
		if(v instanceof ImageButton){
			switch (v.getId()) {
			case R.id.imageButton_back:
				finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The positive button opens the ad SDK's app list; the negative button has no listener, so it
	 * only dismisses.
	 */
	private Dialog dialog_support() {

		Dialog dialog_support = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("高二学生开发本软件不容易,服务器昂贵,如果你想支持我的话就帮我下载个软件把")
				.setPositiveButton("下载个软件支持我",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								KuguoAdsManager.getInstance().showAppList(
									Detail2Activity.this.context);
							}
						}).setNegativeButton("不支持", null).create();
		return dialog_support;
	}

	private Dialog dialog_support2() {

		Dialog dialog_support = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("高二学生开发本软件不容易,服务器昂贵,支持我的话就点点屏幕上那个'精品推荐'下几个软件呗~")
				.setPositiveButton("确定", null).create();
		return dialog_support;
	}

	/**
	 * Shows the support dialog when the stored "point" in "font_sp2" is non-zero or "ad" equals 1.
	 */
	private void show_dialog_support() {
		if(MySharedPreference.getInt(this, "font_sp2", "point") != 0||
				MySharedPreference.getInt(this, "font_sp2", "ad") == 1)
			dialog_support().show();

	}

	private Dialog dialog_install() {
		whichItem = 0;
		Dialog dialog_install = new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("提示")
				.setSingleChoiceItems(R.array.install_sd_select_item, 0, // 默认选项下标
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							// Records the checked index. The installers treat 0 as the fallback
							// font and 1 as the regular and bold pair. Any other index builds a
							// script that only remounts and reboots.
							whichItem=whichButton;
							System.err.println(whichButton);
							}
						})
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								System.err.println("click ok"+whichItem);
										// The path check must come before any root command is
										// built. The installers are then tried in order, off the
										// main thread since su may wait for the user: system
										// busybox, plain tools when /system/bin lists "mount", and
										// finally the bundled busybox.
										final int item = whichItem;
										if(!isInDiyFolder(fileName))
											Toast.makeText(context, "安装失败,字体文件不在 /sdcard/com.eldano.Font/diy/ 目录中" ,Toast.LENGTH_LONG).show();
										else new Thread() {
											public void run() {
												// The probes run one after another on this thread,
												// and each one starts its own su process through
												// Terminal.
												if(haveBusybox())
													installFont_cp(item);
												else if(haveBin("mount"))
													installFont_cat(item);
												else if(haveBin("chmod"))
													installFont_busybox(item);
												else toast("安装失败,手机缺少必要的安装文件,建议安装busybox");
											}
										}.start();
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										System.err.println("click cancel");

									}
								}).create();
		return dialog_install;
	}

	// Checks that the named file resolves to a location inside the diy font folder
	private boolean isInDiyFolder(String name) {
		if (name == null)
			return false;
		try {
			// Canonical paths resolve ".." and symlinks, so a name like "../x.ttf" ends up outside
			// base and fails the prefix test.
			File base = new File("/sdcard/com.eldano.Font/diy/").getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			// The trailing separator keeps a sibling folder such as "diy2" from passing, and makes
			// the folder itself fail.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// Wraps a value in single quotes so the root shell treats it as one literal word
	private String quote(String value) {
		if (value == null)
			return "null";
		// Each embedded quote becomes '\'' so it ends the quoted word, adds a literal quote and
		// reopens the word: it's becomes 'it'\''s'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Writes through shell redirection, so it needs only cat, mount and chmod, not cp.
	 */
	private void installFont_cat(int which){
		System.err.println("installFont_cat");
		toast("installFont_cat");

		String command = "";
		// The remounts come first; while /system is read-only, the writes below fail.
		command += "mount -o remount -rw rootfs /system/ \n";
		command += "mount -o remount -rw rootfs /system/fonts/ \n";
		switch (which) {
		case 0:
			command += "cat /sdcard/com.eldano.Font/diy/"+quote(fileName)+" > /system/fonts/DroidSansFallback.ttf \n";
			command += "chmod 777 /system/fonts/DroidSansFallback.ttf \n";
			break;
		case 1:
			// Android 4.0 and later use the Roboto file names, and older releases use DroidSans.
			// The same font is written under both the regular and bold names.
			if(isICS()){
				command += "cat  /sdcard/com.eldano.Font/diy/"+quote(fileName)+" > /system/fonts/Roboto-Regular.ttf \n";
				command += "cat  /sdcard/com.eldano.Font/diy/"+quote(fileName)+" > /system/fonts/Roboto-Bold.ttf \n";
				command += "chmod 777 /system/fonts/Roboto-Regular.ttf \n";
				command += "chmod 777 /system/fonts/Roboto-Bold.ttf \n";
				}
			else{
				command += "cat /sdcard/com.eldano.Font/diy/"+quote(fileName)+" > /system/fonts/DroidSans.ttf \n";
				command += "cat  /sdcard/com.eldano.Font/diy/"+quote(fileName)+" > /system/fonts/DroidSans-Bold.ttf \n";
				command += "chmod 777 /system/fonts/DroidSans.ttf \n";
				command += "chmod 777 /system/fonts/DroidSans-Bold.ttf \n";
			}
			break;
		default:
			break;
		}

		// Reboots so the system loads the new font files; Terminal returns only after the shell
		// exits.
		command += "reboot \n";
try {
    Terminal(command);
    }catch (Exception e){
    e.printStackTrace();
    }
		System.err.println("installFont_cat done");
	}

	private void installFont_cp(int which){
		toast("installFont_cp");
System.err.println("installFont_cp");
		String command = "";
		command += "mount -o remount -rw rootfs /system/ \n";
		command += "mount -o remount -rw rootfs /system/fonts/ \n";

		switch (which) {
		case 0:
			command +="busybox cp -f /sdcard/com.eldano.Font/diy/"+quote(fileName)+" /system/fonts/DroidSansFallback.ttf \n";
			command += "busybox chmod 777 /system/fonts/DroidSansFallback.ttf \n";
			break;
		case 1:
			if(isICS()){
				// On this branch the copies are staged in the diy folder under the Roboto names
				// and then moved into place. The other branches copy straight into /system/fonts.
				command +="busybox cp -f  /sdcard/com.eldano.Font/diy/"+quote(fileName)+" /sdcard/com.eldano.Font/diy/Roboto-Regular.ttf \n";
				command +="busybox cp -f  /sdcard/com.eldano.Font/diy/"+quote(fileName)+" /sdcard/com.eldano.Font/diy/Roboto-Bold.ttf \n";
				command +="busybox mv  /sdcard/com.eldano.Font/diy/Roboto-Regular.ttf /system/fonts/Roboto-Regular.ttf \n";
				command +="busybox mv  /sdcard/com.eldano.Font/diy/Roboto-Bold.ttf /system/fonts/Roboto-Bold.ttf \n";

				command += "busybox chmod 777 /system/fonts/Roboto-Regular.ttf \n";
				command += "busybox chmod 777 /system/fonts/Roboto-Bold.ttf \n";
				}else{
					command +="busybox cp -f  /sdcard/com.eldano.Font/diy/"+quote(fileName)+" /system/fonts/DroidSans.ttf \n";
					command +="busybox cp -f  /sdcard/com.eldano.Font/diy/"+quote(fileName)+" /system/fonts/DroidSans-Bold.ttf \n";
					command += "busybox chmod 777 /system/fonts/DroidSans.ttf \n";
					command += "busybox chmod 777 /system/fonts/DroidSans-Bold.ttf \n";

			}
			break;
		default:
			break;
		}

		command += "reboot \n";
		// The shell keeps going after a failed command, so if plain reboot fails, busybox reboot
		// runs next.
		command += "busybox reboot \n";
		try {
		    Terminal(command);
		    }catch (Exception e){
		    e.printStackTrace();
		    }
		System.err.println("installFont_cp done");
	}

	private void installFont_busybox(int which) {

		System.err.println("installFont_busybox");
		toast("installFont_busybox");
		String command = "";
		// Every step calls the busybox binary in the app's data folder by full path; chmod first
		// makes it executable.
		command += "chmod 777 /data/data/com.eldano.Font/busybox \n";
		command += "/data/data/com.eldano.Font/busybox mount -o remount -rw rootfs /system/ \n";
		command += "/data/data/com.eldano.Font/busybox mount -o remount -rw rootfs /system/fonts/ \n";
		switch (which) {
		case 0:
			command += "/data/data/com.eldano.Font/busybox cp -f /sdcard/com.eldano.Font/diy/"+quote(fileName)+" /system/fonts/DroidSansFallback.ttf \n";
			command += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/DroidSansFallback.ttf \n";
			break;
		case 1:
			if(isICS()){
				command +="/data/data/com.eldano.Font/busybox cp -f  /sdcard/com.eldano.Font/diy/"+quote(fileName)+" /system/fonts/Roboto-Regular.ttf \n";
				command +="/data/data/com.eldano.Font/busybox cp -f  /sdcard/com.eldano.Font/diy/"+quote(fileName)+" /system/fonts/Roboto-Bold.ttf \n";

				command += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/Roboto-Regular.ttf \n";
				command += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/Roboto-Bold.ttf \n";
				}else{
					command +="/data/data/com.eldano.Font/busybox cp -f  /sdcard/com.eldano.Font/diy/"+quote(fileName)+" /system/fonts/DroidSans.ttf \n";
					command +="/data/data/com.eldano.Font/busybox cp -f  /sdcard/com.eldano.Font/diy/"+quote(fileName)+" /system/fonts/DroidSans-Bold.ttf \n";
					command += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/DroidSans.ttf \n";
					command += "/data/data/com.eldano.Font/busybox chmod 777 /system/fonts/DroidSans-Bold.ttf \n";

			}
			break;
		default:
			break;
		}
		command += "/data/data/com.eldano.Font/busybox reboot \n";
try {
    Terminal(command);
    }catch (Exception e){
    e.printStackTrace();
    }
System.err.println("installFont_cp done");
	}

	// Shows a long toast from the install thread
	private void toast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Runs the script as root and returns its standard output. It reads until end of stream, so it
	 * blocks until the shell exits. Standard error is not read.
	 */
	private String Terminal(String command)throws Exception{
		Process process = Runtime.getRuntime().exec("su");
		OutputStream outstream = process.getOutputStream();
		DataOutputStream DOPS = new DataOutputStream(outstream);

		// Ends the last command even when the caller's script has no trailing newline, as with the
		// probes' "ls" and "busybox".
		command+="\n";

		DOPS.write(command.getBytes("UTF-8"));
		DOPS.flush();
		// Without exit the su shell would keep waiting for input, and the read loop below would
		// never see end of stream.
		DOPS.writeBytes("exit\n");
		DOPS.flush();
		InputStream standardOutput = process.getInputStream();
		String output="";
		int ch;
		while((ch = standardOutput.read()) != -1){
			// Each byte becomes one char, so the output is only correct for single-byte text.
			output+=String.valueOf((char)ch);
		}
		process.waitFor();
		standardOutput.close();
		process.destroy();
		return output;
	}

	private boolean isICS() {
		// Build.VERSION.SDK is a string, and ICE_CREAM_SANDWICH is API level 14.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return true;
		else
			return false;
	}
	private boolean haveBin(String name) {
		boolean result = false;
		try {
			String command	 = "cd /system/bin/ \n";
			command	+= "ls";

			// This is a substring search over the whole /system/bin listing, so any file whose
			// name contains name counts as a match. Any exception leaves the result false.
			String output=Terminal(command);
			int index=output.indexOf(name);
			if(index==-1)result=false;else result=true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private boolean haveBusybox(){
		boolean result=false;
		try {
			// Runs bare busybox through su and judges the result by Terminal's return value; an
			// exception leaves the result false.
			String	command	 = "busybox";
				if(Terminal(command)!="") result=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    }
