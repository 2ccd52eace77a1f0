/*
 * Shows a dialog at the bottom of the screen that lists the deductions available for an amount,
 * and passes the one the user picks to a SetOnSelectDeduction listener. onCreateDialog builds the
 * window, bindViews finds the views, and bindList attaches the adapter and starts loadDeductions.
 * loadDeductions fills the shared deductions list in the background and refreshes the adapter. A
 * tap on a usable entry hands it to the listener and closes the dialog, while a separate button
 * opens the game box app, or its download page when the app is not installed.
 */
package app.dialog;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.DeductionInfo;
import com.wancms.sdk.domain.ResultCode;
import com.wancms.sdk.domain.SetOnSelectDeduction;
import com.wancms.sdk.ui.ChargeActivity;
import com.wancms.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.core.adapter.DeductionAdapter;
import app.device.ApiClient;
import app.device.DeviceUtil;
import app.login.RechargeView;

public class DeductionDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    public Dialog dialog;
    public Context context;

    /**
     * Shared with the adapter, which reads it directly; loadDeductions appends to it, and
     * notifyDataSetChanged makes the list redraw.
     */
    public List<DeductionInfo> deductions = new ArrayList<>();
    public DeductionAdapter adapter;
    public SetOnSelectDeduction listener;
    /**
     * Sent as "mm" in the deduction query; it stays 0.0 until setOptions runs.
     */
    public Double money = 0.0;

    public ImageView closeButton;
    public RelativeLayout disabledLayout;
    public View disabledView;
    public TextView disabledText;
    public RelativeLayout useLayout;
    public View userView;
    public TextView useText;

    public ListView listView;
    public TextView boxButton;


    /**
     * Sends username, gameid, agent, appid and money as z, e, f, b and mm. The adapter must
     * already exist, because onPostExecute notifies it.
     */
    public void loadDeductions(){
        AsyncTask<Void, Void, ResultCode> task = new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                JSONObject object = new JSONObject();
                try {
                    object.put("z", WancmsSDKAppService.userInfo.username);
                    object.put("e", WancmsSDKAppService.gameid);
                    object.put("f", WancmsSDKAppService.agent);
                    object.put("b", WancmsSDKAppService.appid);
                    object.put("mm", money);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ApiClient.getInstance(context).getDeductions(object.toString());
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Only a non-empty list is taken, and its entries are appended after any already
                // held rather than replacing them.
                if (resultCode.deductions != null && resultCode.deductions.size() > 0){
                    deductions.addAll(resultCode.deductions);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        task.execute();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only entries with av "1" are selectable; other taps are ignored and the dialog stays
        // open. listener is set by setOptions, or by onCreateDialog when the dialog is restored.
        if (deductions.get(position).getAv().equals("1")){
            listener.getDeduction(deductions.get(position));
            dismiss();
        }
    }

    /**
     * Call before the dialog is shown; otherwise onCreateDialog takes the listener and the amount
     * from the hosting ChargeActivity.
     */
    public void setOptions(SetOnSelectDeduction listener,Double money){
        this.listener = listener;
        this.money = money;
    }

    /**
     * Needs bindViews first for listView, and creates the adapter before loadDeductions so that
     * the result has something to notify.
     */
    public final void bindList(){
        adapter = new DeductionAdapter(context,deductions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadDeductions();
    }
    /**
     * Needs dialog and context from onCreateDialog, since every view is found in the dialog's
     * content by resource name.
     */
    public final void bindViews() {
        closeButton = dialog.findViewById(MResource.getIdByName(context, "id", "deduction_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                dismiss();
            }
        });
        disabledLayout = dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_rl_disabled"));
        useLayout = dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_rl_use"));
        disabledView = dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_view_disabled"));
        userView = dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_view_user"));
        disabledText = dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_tv_disabled"));
        useText = dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_tv_use"));
        boxButton = dialog.findViewById(MResource.getIdByName(context, "id", "deduction_box"));
        listView = (ListView) dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_listview"));
        boxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the game box app (restarting it if it is running), otherwise open its download page
                Intent intent;
                if (DeviceUtil.isAppInstalled(context, "com.yswl999.gamebox")){
                    // A running box process is killed first, so the launch below starts it fresh
                    // with the new extras.
                    if (DeviceUtil.isProcessRunning(context,"com.yswl999.gamebox")){
                        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
                        ActivityManager.RunningAppProcessInfo appProcess;
                        for (int i = 0; i < procList.size(); i++) {
                            appProcess = procList.get(i);
                            if (appProcess.processName.equals("com.yswl999.gamebox")) {
                                android.os.Process.killProcess(appProcess.pid);
                            }
                        }
                    }
                    intent= context.getPackageManager().getLaunchIntentForPackage("com.yswl999.gamebox");
                    Bundle bundle=new Bundle();
                    bundle.putInt("actionId",9);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The download page receives WancmsSDKAppService.agent as the ag query parameter.
                    intent.setData(Uri.parse("http://sdk.gamebox.example/cdcloud/welcome/box?ag="+WancmsSDKAppService.agent));
                    startActivity(intent);
                }
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // context must be set first, because MResource lookups, bindViews and bindList below all
        // use it.
        context = getActivity();
        // Restored after the screen turned: the payment screen built anew takes the choice.
        if (listener == null) {
            RechargeView rechargeView = ((ChargeActivity) getActivity()).rechargeView;
            setOptions(rechargeView, RechargeView.getMoney(rechargeView));
        }
        // The style, the layout and each view id are resolved by name through MResource at run
        // time.
        dialog = new Dialog(getActivity(), MResource.getIdByName(context, "style", "style_dialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(context, "layout", "wancms_fragment_deduction"));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.format = PixelFormat.RGBA_8888;
        // Bottom gravity, full width, wrapped height and no decor padding together make the dialog
        // span the screen width at its bottom edge.
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(wl);
        // bindViews has to come before bindList, which uses listView.
        bindViews();
        bindList();
        return dialog;
    }
}
