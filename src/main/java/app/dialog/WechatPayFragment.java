/*
 * Reads order details from the host activity's intent and opens JZWebPayActivity after checking
 * the network and, for "wx" payments, that the required package is installed. initFromIntent must
 * run first, because startPay and onClick read its fields and the activity and context it stores.
 * startPay forwards the caller's payType and callbackUrl, while onClick sends a fixed payid and an
 * empty callback and always does the package check. Both launches use request code 200.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.ui.JZWebPayActivity;
import com.wancms.sdk.util.Logger;
import com.wancms.sdk.util.MResource;
import com.wancms.sdk.util.NetworkImpl;

import app.device.DeviceUtil;

public class WechatPayFragment extends PayBaseFragment implements View.OnClickListener {
    public double discount = 1;
    public String        roleId;
    public String        serverId;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String payType;
    public String attach;
    public Activity   activity;
    public double price;

    public void initFromIntent(Activity activity) {
        this.activity = activity;
        // Also sets the inherited context, which startPay uses for getString in its network toast.
        context = activity;
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        money = intent.getDoubleExtra("money",0);
        payMoney = intent.getDoubleExtra("paymoney",1);
        discount = intent.getDoubleExtra("discount",1);
        channelId = intent.getStringExtra("cid");
        price = payMoney;
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        // startPay calls equals on payType, so a launch without a "type" extra fails there with a
        // null.
        payType = intent.getStringExtra("type");
        attach = intent.getStringExtra("attach");
    }

    public void startPay() {
        // Only the log message depends on this check, and any type other than "wx" logs the second
        // message.
        if (payType.equals("wx")) {
            Logger.msg("确定微信支付");
        } else {
            Logger.msg("确定支付宝支付");

        }

        // 判断网络
        if (!NetworkImpl.isNetworkConnected(activity)) {
            Toast.makeText(activity, context.getString(MResource.getIdByName(activity, "string", "net_error")), Toast.LENGTH_SHORT).show();
            return;
        }
        // The package check runs only for "wx", and other types go straight to the payment screen.
        if (payType.equals("wx")) {
            if (!DeviceUtil.isPackageInstalled(activity, "com.tencent.mm")) {
                Toast.makeText(activity, "请安装微信后再进行付款！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Intent intent = new Intent(activity, JZWebPayActivity.class);
        intent.putExtra("username", WancmsSDKAppService.userInfo.username);
        intent.putExtra("productname", productName);
        intent.putExtra("price", price ); //实际支付金额
        intent.putExtra("discount", discount); //折扣
        intent.putExtra("cost_price", money);  //原价
        intent.putExtra("serverid", serverId);
        intent.putExtra("roleid", roleId);
        intent.putExtra("productdesc", productDesc);
        intent.putExtra("fcallbackurl", callbackUrl);
        intent.putExtra("attach", attach);  //游戏扩展字段
        intent.putExtra("type", payType);
        intent.putExtra("cid", channelId);
        // The request is started from the host activity, so the result goes to that activity under
        // request code 200.
        activity.startActivityForResult(intent, 200);
    }

    public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }

    };

    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        // Only clicks on priceView go on to payment.
        if (v.getId() != backView.getId() && v.getId() == priceView.getId()) {
            Logger.msg("确定微信支付");

            // 判断网络
            if (!NetworkImpl.isNetworkConnected(activity)) {
                Toast.makeText(activity, context.getString(MResource.getIdByName(context, "string", "net_error")), Toast.LENGTH_SHORT).show();
                return;
            }
            // This path checks the package without looking at payType.
            if (!DeviceUtil.isPackageInstalled(getContext(), "com.tencent.mm")) {
                Toast.makeText(context, "请安装微信后再进行付款！", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, JZWebPayActivity.class);
            intent.putExtra("username", WancmsSDKAppService.userInfo.username);
            intent.putExtra("productname", productName);
            intent.putExtra("price", price ); //实际支付金额
            intent.putExtra("discount", discount); //折扣
            intent.putExtra("cost_price", money);  //原价
            // This path sets a fixed payid and, unlike startPay, sends no "type" extra.
            intent.putExtra("payid", "29");
            intent.putExtra("serverid", serverId);
            intent.putExtra("roleid", roleId);
            intent.putExtra("productdesc", productDesc);
            intent.putExtra("fcallbackurl", "");  //回调
            intent.putExtra("attach", attach);  //游戏扩展字段
            intent.putExtra("cid", channelId);
            // The request is started through the fragment rather than the activity, so the result
            // comes back to the fragment, not to the host as it does in startPay.
            startActivityForResult(intent, 200);
        }
    }
}
