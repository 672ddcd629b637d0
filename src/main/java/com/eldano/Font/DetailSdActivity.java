/*
 * Previews a font file named in the intent extras on three text views, and on request copies it
 * over system fonts through a root shell. onCreate loads the typeface from file_path and closes
 * the screen if that fails. The install button opens a two-item dialog whose chosen index goes to
 * installFont_cp. installFont_cp builds one multi-line shell script that remounts /system
 * writable, copies and chmods the target fonts, then reboots. It runs that script on a new thread
 * through Terminal, which pipes it into su.
 */
package com.eldano.Font;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DetailSdActivity extends SherlockActivity {
    private Context context = this;
    private Bundle bundle;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_sd);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        bundle = getIntent().getExtras();
        fileName = bundle.getString("file_name");
        try {
            // Typeface.createFromFile throws when the file is not a readable font, so the catch
            // shows a message and finishes the activity before the button is wired.
            Typeface typeface = Typeface.createFromFile(bundle.getString("file_path"));
            setTitle(bundle.getString("file_name"));
            textView1.setTypeface(typeface);
            textView2.setTypeface(typeface);
            textView3.setTypeface(typeface);
        } catch (Exception e) {
            Toast.makeText(context, "读取字体出错,请确认是否为ttf格式", 2).show();
            finish();
        }
        buttonInstall = (Button) findViewById(R.id.buttonInstall);
        buttonInstall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示")
                        .setItems(new String[]{getString(R.string.installsdtoch), getString(R.string.installtoen)}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                System.err.println(whichButton);
                                installFont_cp(whichButton);
                            }
                        }).create().show();
            }
        });

    }

    private TextView textView1;

    private TextView textView2;
    private TextView textView3;
    private Button buttonInstall;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            // 响应ActionBar中的Home图标
            case android.R.id.home:
                // Falls through to the empty default. Every item returns true and so is reported
                // as handled.
                finish();
            default:
        }
        return true;
    }

    /**
     * which 0 replaces DroidSansFallback.ttf. which 1 replaces the regular and bold system fonts:
     * Roboto on API 14 and up, DroidSans below. Any other value only remounts and reboots. The
     * source is always fileName under the fixed /sdcard/com.eldano.Font/diy/ folder, not the
     * file_path extra.
     */
    private void installFont_cp(int which) {
        Toast.makeText(context, "installFont_cp", Toast.LENGTH_LONG).show();
        System.err.println("installFont_cp");
        // Quoting keeps a name with spaces or shell characters as a single cp argument.
        String quotedName = shellQuote(fileName);
        String CMD = "";
        // Each command ends in a newline so the su shell runs them in order, and the remounts come
        // first so the copies can write to /system.
        CMD += "mount -o remount -rw rootfs /system/ \n";
        CMD += "mount -o remount -rw rootfs /system/fonts/ \n";
        switch (which) {
            case 0:
                CMD += "busybox cp -f /sdcard/com.eldano.Font/diy/" + quotedName + " /system/fonts/DroidSansFallback.ttf \n";
                CMD += "busybox chmod 644 /system/fonts/DroidSansFallback.ttf \n";
                break;
            case 1:
                if (isICS()) {
                    CMD += "busybox cp -f  /sdcard/com.eldano.Font/diy/" + quotedName + " /system/fonts/Roboto-Regular.ttf \n";
                    CMD += "busybox cp -f  /sdcard/com.eldano.Font/diy/" + quotedName + " /system/fonts/Roboto-Bold.ttf \n";
                    CMD += "busybox chmod 644 /system/fonts/Roboto-Regular.ttf \n";
                    CMD += "busybox chmod 644 /system/fonts/Roboto-Bold.ttf \n";
                } else {
                    CMD += "busybox cp -f  /sdcard/com.eldano.Font/diy/" + quotedName + " /system/fonts/DroidSans.ttf \n";
                    CMD += "busybox cp -f  /sdcard/com.eldano.Font/diy/" + quotedName + " /system/fonts/DroidSans-Bold.ttf \n";
                    CMD += "busybox chmod 644 /system/fonts/DroidSans.ttf \n";
                    CMD += "busybox chmod 644 /system/fonts/DroidSans-Bold.ttf \n";
                }
                break;
        }
        // Both reboot forms are sent, so the device reboots whether the plain command or the
        // busybox applet is the one present.
        CMD += "reboot \n";
        CMD += "busybox reboot \n";
        // A final copy is needed so the anonymous Thread below can capture the script.
        final String command = CMD;
        // su may wait for the user, so the shell runs off the main thread.
        new Thread() {
            public void run() {
                try {
                    Terminal(command);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.err.println("installFont_cp done");
            }
        }.start();
    }

    // Wraps a value in single quotes so the shell treats it as one literal argument
    private static String shellQuote(String value) {
        // Each embedded quote is closed, escaped, and reopened. For example, O'Neil.ttf becomes
        // 'O'\''Neil.ttf'. A null name becomes 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Writes command to an su shell, then sends exit so the shell ends. It reads stdout until EOF
     * and waits for the process. stderr is never read. Throws if su cannot be started.
     */
    private String Terminal(String command) throws Exception {
        Process process = Runtime.getRuntime().exec("su");
        OutputStream outstream = process.getOutputStream();
        DataOutputStream DOPS = new DataOutputStream(outstream);
        // The extra newline ends the last command even if the script lacks one, so the exit sent
        // next starts on its own line.
        command = command + "\n";
        DOPS.write(command.getBytes("UTF-8"));
        DOPS.flush();
        command = "exit\n";
        DOPS.writeBytes(command);
        DOPS.flush();
        InputStream standardOutput = process.getInputStream();
        String trace = "";
        do {
            // Reading to end of stream only finishes once the shell exits, which the exit written
            // above brings about.
            int c = standardOutput.read();
            if (c != -1)
                trace += (char) c;
            else
                break;
        } while (true);
        process.waitFor();
        standardOutput.close();
        process.destroy();
        return trace;
    }

    private boolean isICS() {
        // Build.VERSION.SDK is the API level as a string, parsed here and compared with
        // ICE_CREAM_SANDWICH (API 14).
        return Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

}
