/*
 * Hands sign-in over to a separate box app. Tapping the jump_box text calls launchBox. If that
 * package is installed, launchBox opens its quick-login screen for a result; otherwise it opens a
 * download page in a browser, with the SDK agent value as the ag parameter.
 */
package app.login;

import app.device.DeviceUtil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.util.Logger;
import com.wancms.sdk.util.MResource;

public class BoxLoginView {
    public Activity activity;
    public View rootView;
    public TextView jumpBoxText;

    public BoxLoginView(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout and view ids are looked up by name at run time, so the inflated layout must
        // contain a view named jump_box before the listener below can be set.
        rootView = inflater.inflate(MResource.getIdByName(activity, "layout", "login_authorized"), null);
        jumpBoxText = (TextView) rootView.findViewById(MResource.getIdByName(activity, "id", "jump_box"));
        jumpBoxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBox();
            }
        });
    }

    public void launchBox() {
        if (DeviceUtil.isAppInstalled(activity, "com.boxvendor.gamebox")) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.boxvendor.gamebox", "com.boxvendor.gamebox.ui.QuickLoginActivity");
                // This is started for a result, so the outcome arrives in the host activity's
                // onActivityResult under request code 9629, not in this class.
                activity.startActivityForResult(intent, 9629);
            } catch (ActivityNotFoundException e) {
                Logger.msg(e.getLocalizedMessage());
                Toast.makeText(activity, "请下载最新版本的盒子使用此功能", Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            String url = "http://sdk.boxvendor.example/cdcloud/welcome/box?ag="+WancmsSDKAppService.agent;
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // It is started from the activity itself, so no new-task flag is needed here.
            activity.startActivity(intent);
        }
    }

    public View getRootView() {
        return rootView;
    }
}
