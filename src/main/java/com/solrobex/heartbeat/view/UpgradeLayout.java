/*
 * Shows an upgrade prompt with the version and change text passed in through setVariable. On
 * confirmation it downloads the package file and hands it to the system installer. Views are
 * looked up and wired on the first layout pass. The confirm button starts a background thread that
 * runs down_file, which streams the response to disk and posts progress codes to downloadHandler.
 * The handler updates a progress dialog, and when the download finishes it dismisses the dialog
 * and calls update to launch installation, while both buttons and the back key close the prompt
 * through the layout controller.
 */
package com.solrobex.heartbeat.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrobex.heartbeat.R;
import com.solrobex.heartbeat.activitycontroller.ActivityController;
import com.solrobex.heartbeat.activitycontroller.BaseLayoutInterface;
import com.solrobex.heartbeat.activitycontroller.LayoutController;
import com.solrobex.heartbeat.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.ClientProtocolException;

public class UpgradeLayout extends RelativeLayout implements BaseLayoutInterface {
    private Context mContext;
    public RelativeLayout layout;
    /**
     * Byte counts written by the download thread and read by downloadHandler to drive the progress
     * bar; fileSize is the server-reported content length.
     */
    int downLoadFileSize, fileSize;
    String fileEx, fileNa, filename;
    private String upgare_package_url, upgrade_content, upgrade_version_num;
    private AlertDialog alertdialog;
    private LayoutInflater factory;
    private View textEntryView;
    ProgressBar pb2;
    TextView tv;
    private Button mButtonCancle;
    private Button mButtonSure;
    private LayoutController layoutcontroller;
    private TextView text_version_num;
    private TextView text_version_upgrade_content;
    /**
     * Guards onLayout so lookups and listener wiring happen once, on the first pass, when the
     * inflated children already exist.
     */
    private boolean isNeedInit = true;
    public UpgradeLayout(Context context) {
        super(context);
        mContext = context;
    }

    public UpgradeLayout(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reads the strings stored by setVariable, so setVariable must run before the first layout
        // pass.
        if (isNeedInit) {
            isNeedInit = false;
            layout = (RelativeLayout) findViewById(R.id.rel02);
            text_version_num = (TextView) findViewById(R.id.text_version_num);
            text_version_upgrade_content = (TextView) findViewById(R.id.text_content);
            text_version_num.setText(mContext.getString(R.string.upgrade) + upgrade_version_num);
            text_version_upgrade_content.setText(upgrade_content);
            mButtonCancle = (Button) findViewById(R.id.btncancel);
            mButtonSure = (Button) findViewById(R.id.btnok);
            new ActivityController(
                    mContext, null);
            // An empty listener makes the panel clickable, so taps on it are absorbed without
            // effect.
            layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                }
            });
            mButtonSure.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    layoutcontroller.ClearView();
                    factory = LayoutInflater.from(mContext);
                    textEntryView = factory.inflate(R.layout.processbar, null);
                    alertdialog = new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.downloading))
                            .setView(textEntryView).show();
                    // Keeps an outside tap from dismissing the dialog while the download runs.
                    alertdialog.setCanceledOnTouchOutside(false);
                    pb2 = (ProgressBar) textEntryView.findViewById(R.id.down_pb);
                    tv = (TextView) textEntryView.findViewById(R.id.tv);
                    // 下载操作
                    new Thread() {
                        // Runs off the UI thread because the network read blocks; failures are
                        // only printed.
                        public void run() {
                            try {
                                down_file(upgare_package_url, StringUtils.APK_FILE_ROOT);
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }

            });

            // 取消更新
            mButtonCancle.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    layoutcontroller.ClearView();
                }
            });
        }
    }

    /**
     * Streams url into path plus the URL's last segment, e.g. 'a/b/app.apk' is saved as 'app.apk';
     * path is joined without a separator, so it must end with one. Posts -1 when no length is
     * known, 0 before the first read, 1 after each chunk and 2 once the file is closed.
     */
    public void down_file(String url, String path) throws IOException {
        // 下载函数

        // 获取文件名
        filename = url.substring(url.lastIndexOf("/") + 1);

        URL myURL = new URL(url);

        URLConnection conn = myURL.openConnection();
        // Asks for an uncompressed body so the content length matches the bytes read, which the
        // percentage relies on.
        conn.addRequestProperty("Accept-Encoding", "identity");
        conn.connect();

        InputStream is = conn.getInputStream();
        this.fileSize = conn.getContentLength();// 根据响应获取文件大小
        // getContentLength returns -1 when the length is unknown; stopping here also keeps the
        // handler from dividing by zero.
        if (this.fileSize <= 0) {
            sendMsg(-1);
            is.close();
            return;
        }
        if (is == null)
            throw new RuntimeException("stream is null");


        new File(path).mkdirs();
        File file = new File(path + filename);
        // Removes a file left from an earlier download so writing starts from empty.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = new FileOutputStream(path + filename);

        byte[] buf = new byte[1024];

        downLoadFileSize = 0;

        sendMsg(0);

        while (true) {

            // read returns -1 at end of stream; each chunk of up to 1024 bytes is written and then
            // reported.
            int numread = is.read(buf);

            if (numread <= 0) {
                break;
            } else {

                fos.write(buf, 0, numread);

                downLoadFileSize += numread;

                sendMsg(1);// 更新进度
            }

        }

        try {
            fos.close();
        } catch (Exception ex) {
        }
        // Sent after the output is closed so the installer gets the complete file.
        sendMsg(2);// 下载完成
        try {
            is.close();
        } catch (Exception ex) {
        }

    }

    /**
     * Built without a looper argument, so it binds to the thread that constructs this view and
     * applies the download thread's messages there, where the views may be touched.
     */
    private Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (Thread.currentThread().isInterrupted()) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case -1:
                    Toast.makeText(mContext, "解析包出现错误！",
                            Toast.LENGTH_SHORT).show();// 包解析出现问题
                    if (alertdialog != null) {
                        alertdialog.dismiss();
                    }
                    super.handleMessage(msg);
                    return;
                // Falls through to case 1 so the first message also sets progress and the
                // percentage text.
                case 0:
                    pb2.setMax(fileSize);
                case 1:
                    pb2.setProgress(downLoadFileSize);// 更新进度条
                    // Multiplies as long to avoid int overflow: 512000 of 1024000 bytes gives
                    // 51200000 / 1024000 = 50, shown as '50%'.
                    int result = (int) (downLoadFileSize * 100L / fileSize);
                    tv.setText("" + (result) + "%");
                    break;
                case 2:
                    if (alertdialog != null) {
                        alertdialog.dismiss();
                    }
                    update();
                    super.handleMessage(msg);
                    return;
                default:
                    super.handleMessage(msg);
                    return;
            }
            super.handleMessage(msg);
        }
    };

    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        downloadHandler.sendMessage(msg);
    }

    /**
     * Opens the saved file with the package-archive MIME type so the system installer handles it;
     * mContext must be an Activity for the cast, and the result comes back with request code 2.
     */
    void update() {
        // 执行安装程序
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(new File(StringUtils.APK_FILE_ROOT, filename)),
                "application/vnd.android.package-archive");

        ((Activity) mContext).startActivityForResult(intent, 2);
    }

    @Override
    public void setVariable(Context context,
                            LayoutController _layoutcontroller, RelativeLayout layout,
                            Object... objects) {
        this.layoutcontroller = _layoutcontroller;
        // Expects at least three strings in this order: package URL, upgrade text, version number.
        upgare_package_url = (String) objects[0];
        upgrade_content = (String) objects[1];
        upgrade_version_num = (String) objects[2];
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key so none reach views behind this layout; only back closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            layoutcontroller.ClearView();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so the screen beneath cannot be used while the prompt is shown.
        return true;
    }

    @Override
    public void clearData() {

    }
}
