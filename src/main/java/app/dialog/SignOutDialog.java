/*
 * Offers four actions in a dialog whose layout and view ids are looked up by name through
 * MResource. onCreate sets the content view and then wires every clickable view to this dialog's
 * onClick, which compares view ids to choose an action. The image and the guide text either start
 * the com.yswl999.gamebox package, when DeviceUtil reports it installed, or open a web page; the
 * guide path first calls killProcess on that package's running processes and passes extras. The
 * exit text shuts down the SDK manager and ends the process, and the cancel image closes the
 * dialog.
 */
package app.dialog;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.DeviceUtil;

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.WancmsSDKManager;
import com.wancms.sdk.util.MResource;

public class SignOutDialog extends AlertDialog implements View.OnClickListener {

    /**
     * The context passed to the constructor, used for resource lookups, inflation and starting
     * activities.
     */
    public Context context;
    public ImageView ivImage;
    public ImageView ivCancel;
    public TextView tvGuide;
    public TextView tvExit;

    public SignOutDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "dialog_sign_out"), null);
        setContentView(v);
        // findViewById searches the content view, so initViews must follow setContentView.
        initViews();
    }

    public void initViews() {
        int guideId = MResource.getIdByName(context, "id", "sign_out_gonglue");
        tvGuide = (TextView) this.findViewById(guideId);


        int exitId = MResource.getIdByName(context, "id", "sign_out_gameout");
        tvExit = (TextView) this.findViewById(exitId);

        int cancelId = MResource.getIdByName(context, "id", "sign_out_cancle");
        ivCancel = (ImageView) this.findViewById(cancelId);

        int imgID = MResource.getIdByName(context, "id", "sign_out_img");
        ivImage = (ImageView) this.findViewById(imgID);
        ivImage.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        tvGuide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        /**
         * 盒子
         */
        if (ivImage.getId() == v.getId()) {
            // If the package is installed, its launch intent is started. Otherwise a web page
            // opens with WancmsSDKAppService.agent passed as the ag query value.
            boolean boxInstalled = DeviceUtil.isAppInstalled(context, "com.yswl999.gamebox");
            if (boxInstalled) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.yswl999.gamebox");
                Bundle bundle = new Bundle();
                // The bundle is empty, so the intent gains no extras.
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://sdk.example/cdcloud/welcome/box?ag=" + WancmsSDKAppService.agent);
                intent.setData(content_url);
                context.startActivity(intent);

            }
        }


        if (tvGuide.getId() == v.getId()) {
            boolean boxInstalled = DeviceUtil.isAppInstalled(context, "com.yswl999.gamebox");
            if (!boxInstalled) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://sdk.example/cdcloud/welcome/box?ag=" + WancmsSDKAppService.agent);
                intent.setData(content_url);
                context.startActivity(intent);
            } else {
                // 再次启动
                if (DeviceUtil.isProcessRunning(context, "com.yswl999.gamebox")) {
                    // 如果已在运行,先结束盒子进程再重新启动
                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Every running process whose name equals the package name is matched, and
                    // killProcess is called with its pid.
                    for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                        if (process.processName.equals("com.yswl999.gamebox")) {
                            android.os.Process.killProcess(process.pid);
                        }
                    }
                }
                // 启动
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.yswl999.gamebox");
                Bundle bundle = new Bundle();
                // The launched app receives actionId 3, gid taken from WancmsSDKAppService.gameid, and
                // flag true.
                bundle.putInt("actionId", 3);
                bundle.putString("gid", WancmsSDKAppService.gameid);
                bundle.putBoolean("flag", true);
                // The launch intent is requested only after the kill step, and putExtras copies
                // the bundle's values into it before it is started.
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

        }


        if (tvExit.getId() == v.getId()) {
            // recycle runs before System.exit so the SDK manager's cleanup happens while the
            // process is still alive; exit status 0 then ends the whole process, not just this
            // dialog.
            WancmsSDKManager.getInstance(context).recycle();
            //调用系统退出方法
            System.exit(0);
        }

        if (ivCancel.getId() == v.getId()) {
            // Only the dialog closes; no other state changes here.
            this.dismiss();
        }
    }
}
