/*
 * Takes order details from the host activity's launch intent and sends them to JZWebPayActivity,
 * then closes the host when the payment screen returns. initFromIntent must run before startPay or
 * a click, because both read the fields it fills and launch through the activity it stores. money,
 * payMoney, channelId, context and priceView come from PayBaseFragment. money is sent as the
 * original cost, and price, copied from payMoney, is sent as the amount actually paid. Both launch
 * paths use request code 200, which onActivityResult checks.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.ui.JZWebPayActivity;
import com.wancms.sdk.util.Logger;

public class AlipayPayFragment extends PayBaseFragment implements View.OnClickListener{
    /**
     * Starts at 1, the same value initFromIntent uses when the intent has no "discount" extra.
     */
    public double discount = 1;
    public String roleId;
    public String serverId;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String attach;
    public Activity activity;
    public double price;

    public void initFromIntent(Activity activity) {
        this.activity = activity;
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        money = intent.getDoubleExtra("money",0);
        // A missing "paymoney" gives 1 while a missing "money" gives 0, so a launch with neither
        // extra sends a price of 1 against a cost_price of 0.
        payMoney = intent.getDoubleExtra("paymoney",1);
        discount = intent.getDoubleExtra("discount",1);
        channelId = intent.getStringExtra("cid");
        // price is copied once here, so later changes to payMoney do not reach the payment intent.
        price = payMoney;
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
    }

    public void startPay() {
        Logger.msg("星海支付宝支付");
        Intent intent = new Intent(activity, JZWebPayActivity.class);
        intent.putExtra("username", WancmsSDKAppService.userInfo.username);
        intent.putExtra("productname", productName);
        intent.putExtra("price", price ); //实际支付金额
        intent.putExtra("discount", discount); //折扣
        intent.putExtra("cost_price", money);  //原价
        // Fixed payment channel id, and the click path sends the same value.
        intent.putExtra("payid", "15");
        intent.putExtra("serverid", serverId);
        intent.putExtra("roleid", roleId);
        intent.putExtra("productdesc", productDesc);
        intent.putExtra("fcallbackurl", "");  //回调
        intent.putExtra("attach", attach);  //游戏扩展字段
        intent.putExtra("cid", channelId);
        // The request is started from the host activity, so the result is delivered to that
        // activity under request code 200.
        activity.startActivityForResult(intent, 200);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 200 closes the host whatever its result code, and result code 300
        // closes it for any request code.
        if (requestCode == 200 || resultCode == 300) {
            activity.finish();
        }
    }


    @Override
    public void onClick(View v) {
        // Only clicks on priceView start a payment; the intent matches startPay's but uses the
        // inherited context as its source.
        if (v.getId() == priceView.getId()) {
            Logger.msg("星海支付宝支付");
            Intent intent = new Intent(context, JZWebPayActivity.class);
            intent.putExtra("username", WancmsSDKAppService.userInfo.username);
            intent.putExtra("productname", productName);
            intent.putExtra("price", price ); //实际支付金额
            intent.putExtra("discount", discount); //折扣
            intent.putExtra("cost_price", money);  //原价
            intent.putExtra("payid", "15");
            intent.putExtra("serverid", serverId);
            intent.putExtra("roleid", roleId);
            intent.putExtra("productdesc", productDesc);
            intent.putExtra("fcallbackurl", "");  //回调
            intent.putExtra("attach", attach);  //游戏扩展字段
            intent.putExtra("cid", channelId);
            activity.startActivityForResult(intent, 200);
        }
    }
}
