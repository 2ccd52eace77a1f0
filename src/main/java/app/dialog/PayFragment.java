/*
 * Starts a payment through AilipayActivity and reports the result. startPay reads the order from
 * the calling activity's intent, computes the discounted amount and, if the payment app is
 * installed, forwards the same extras to AilipayActivity after giving it this fragment's handler
 * through a static field. When that activity posts message 1000 with the result map, the handler
 * records the outcome in RechargeView and calls ChargeActivity's payment listener. It then opens
 * WaitConfirmationActivity and finishes the calling activity. startPay must run first, because the
 * handler uses the activity and amount it stores.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.device.DeviceUtil;
import app.login.RechargeView;

import com.wancms.sdk.domain.PayResult;
import com.wancms.sdk.domain.PaymentCallbackInfo;
import com.wancms.sdk.domain.PaymentErrorMsg;
import com.wancms.sdk.ui.AilipayActivity;
import com.wancms.sdk.ui.ChargeActivity;
import com.wancms.sdk.ui.WaitConfirmationActivity;
import com.wancms.sdk.util.UConstants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * @Description: 支付宝支付
 */
public class PayFragment extends PayBaseFragment {
    public String roleId;
    public String serverId;
    /**
     * money times discount, rounded to two decimals; this is the amount given to the payment
     * listener, and it is not passed to AilipayActivity.
     */
    public double finalAmount;
    public Activity activity;
    public String productName;
    public String productDesc;
    public double discount = 1;//折扣率
    public String callbackUrl;
    public String attach;

    public void startPay(Activity activity) {
        this.activity = activity;
        Intent intentinfo = activity.getIntent();
        roleId = intentinfo.getStringExtra("roleid");
        serverId = intentinfo.getStringExtra("serverid");
        // Missing extras fall back to 0 for money and to 1 for discount and paymoney.
        money = intentinfo.getDoubleExtra("money", 0.00);
        discount = intentinfo.getDoubleExtra("discount", 1);
        payMoney = intentinfo.getDoubleExtra("paymoney", 1);
        finalAmount = money * discount;
        // A decimal point in every locale, so the text parses back.
        DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Formatting and parsing back rounds to two places: e.g. money 100 with discount 0.333
        // gives 33.3, which formats as "33.30" and parses to 33.3. Amounts under 1 format as
        // ".50", which Double.valueOf still reads as 0.5.
        finalAmount = Double.valueOf(decimalFormat.format(finalAmount));
        channelId = intentinfo.getStringExtra("cid");
        productName = intentinfo.getStringExtra("productname");
        productDesc = intentinfo.getStringExtra("productdesc");
        callbackUrl = intentinfo.getStringExtra("fcallbackurl");
        attach = intentinfo.getStringExtra("attach");
        //判断机器上是否有支付宝app
        boolean installed = DeviceUtil.isPackageInstalled(activity, "com.eg.android.AlipayGphone");
        // Without the app installed, only a toast is shown: nothing is started and the handler is
        // not registered.
        if (!installed) {
            Toast.makeText(activity, "请安装支付宝后再进行付款！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(activity, AilipayActivity.class);
            intent.putExtra("roleid", roleId);
            intent.putExtra("serverid", serverId);
            intent.putExtra("money", money);
            intent.putExtra("discount", discount);
            intent.putExtra("paymoney", payMoney);
            intent.putExtra("cid", channelId);
            intent.putExtra("productname", productName);
            intent.putExtra("productdesc", productDesc);
            intent.putExtra("attach", attach);
            intent.putExtra("fcallbackurl", callbackUrl);
            // Set before the launch so the payment activity can post its result back to this
            // handler.
            AilipayActivity.handler = handler;
            activity.startActivityForResult(intent, 200);
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // msg.obj is cast to the raw result map that PayResult wraps.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as success; every other status goes to
                    // paymentError with the same finalAmount.
                    if (resultStatus.equals("9000")) {
                        RechargeView.lastPaySucceeded = true;
                        PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                        paymentCallbackInfo.money = finalAmount;
                        paymentCallbackInfo.msg = "支付成功";
                        ChargeActivity.paymentListener.paymentSuccess(paymentCallbackInfo);
                    } else {
                        RechargeView.lastPaySucceeded = false;
                        PaymentErrorMsg errorMsg = new PaymentErrorMsg();
                        errorMsg.msg = "支付失败";
                        errorMsg.money = finalAmount;
                        ChargeActivity.paymentListener.paymentError(errorMsg);
                    }
                    // Both outcomes then move on to the confirmation screen and close the calling
                    // activity.
                    Intent confirmIntent = new Intent(activity, WaitConfirmationActivity.class);
                    activity.startActivity(confirmIntent);
                    activity.finish();

                    if (UConstants.isdebug){

                    }
                    break;
            }
        }
    };
}
