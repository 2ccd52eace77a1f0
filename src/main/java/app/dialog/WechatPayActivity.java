/*
 * Hands a WeChat payment to WXH5PayActivity. initFromIntent copies the role, server, amount,
 * discount, channel and product fields from the host activity's intent. startWechatPay and the
 * price-view click both refuse to continue without a network connection or the com.tencent.mm
 * package. Otherwise they put those fields into an intent and start WXH5PayActivity with request
 * code 200. onActivityResult then finishes the host activity.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.ui.WXH5PayActivity;
import com.wancms.sdk.util.Logger;
import com.wancms.sdk.util.MResource;
import com.wancms.sdk.util.NetworkImpl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.device.DeviceUtil;

public class WechatPayActivity extends PayBaseFragment implements View.OnClickListener {

	private String roleId;
	private String serverId;
	private double discount = 1.0;
	private double finalPrice;
	private String productName;
	private String productDesc;
	private String callbackUrl;
	private String attach;
	private Activity activity;
	
	View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
		}
	};
	
	TextWatcher watcher = new TextWatcher(){

		@Override
	    public void afterTextChanged(Editable s) {
	    }

		@Override
	    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	    }

	    @Override
		public void onTextChanged(CharSequence s, int start, int before,
							   int count) {
		}
	};
	
	public void initFromIntent(Activity activity) {
		this.activity=activity;
		context=activity;
		Intent i = activity.getIntent();
		 roleId=i.getStringExtra("roleid");
		 serverId=i.getStringExtra("serverid");
		 money=i.getDoubleExtra("money", 0.00);
		 discount=i.getDoubleExtra("discount", 1.0);
		 // The discounted price is computed here and then rounded to two places below. For
		 // example, money 12 with discount 0.5 gives 6.0, formatted "6.00" and parsed back to 6.0.
		 finalPrice = money * discount;
		 // With no paymoney extra, the pay amount defaults to 1.
		 payMoney=i.getDoubleExtra("paymoney", 1);
		 // A decimal point in every locale, so the text parses back.
		 finalPrice = Double.valueOf(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(finalPrice));
		channelId=i.getStringExtra("cid");
		productName = i.getStringExtra("productname");
		productDesc = i.getStringExtra("productdesc");
		callbackUrl = i.getStringExtra("fcallbackurl");
		attach = i.getStringExtra("attach");
	}

	/**
	 * Same checks and extras as the price click. This path starts the payment from the host
	 * activity, so the framework delivers its result to that activity; the click path starts it
	 * from this fragment, whose onActivityResult handles it.
	 */
	public void startWechatPay(){
		Logger.msg("确定微信支付");
		if (!NetworkImpl.isNetworkConnected(activity)) {
			Toast.makeText(activity, context.getString(MResource.getIdByName(context, "string", "net_error")),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(!DeviceUtil.isPackageInstalled(activity, "com.tencent.mm")){
			Toast.makeText(context, "请安装微信后再进行付款！", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent i = new Intent(context,WXH5PayActivity.class);
		i.putExtra("username", WancmsSDKAppService.userInfo.username);
		i.putExtra("productname", productName);
		i.putExtra("price", payMoney);
		i.putExtra("discount", discount);
		i.putExtra("cost_price", money);
		i.putExtra("payid", "15");
		i.putExtra("serverid", serverId);
		i.putExtra("cid", channelId);
		i.putExtra("roleid",roleId);
		i.putExtra("productdesc", productDesc);
		i.putExtra("fcallbackurl", "");
		i.putExtra("attach", attach);
		activity.startActivityForResult(i, 200);
	}

	@Override
	public void onClick(View v) {
		// Acts only when the clicked view has the price view's id and not the title view's id.
		if(v.getId()!=titleView.getId()&&v.getId()==priceView.getId()){
			Logger.msg("确定微信支付");
			if (!NetworkImpl.isNetworkConnected(activity)) {
				Toast.makeText(activity, context.getString(MResource.getIdByName(context, "string", "net_error")),
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(!DeviceUtil.isPackageInstalled(getContext(), "com.tencent.mm")){
				Toast.makeText(context, "请安装微信后再进行付款！", Toast.LENGTH_SHORT).show();
				return;
			}

				Intent i = new Intent(context,WXH5PayActivity.class);
				i.putExtra("username", WancmsSDKAppService.userInfo.username);
				i.putExtra("productname", productName);
				i.putExtra("cid", channelId);
				i.putExtra("discount", discount);
				i.putExtra("cost_price", money);
				i.putExtra("payid", "15");
				i.putExtra("price", payMoney);
				i.putExtra("serverid", serverId);
				i.putExtra("roleid",roleId);
				i.putExtra("productdesc", productDesc);
				i.putExtra("fcallbackurl", "");
				i.putExtra("attach", attach);
				this.startActivityForResult(i, 200);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request 200 closes the host activity, including a cancel. A result code
		// of 300 also closes it, whatever the request code.
		if(requestCode==200||resultCode==300){
			activity.finish();
		}
	}
	

}
