/*
 * Pays for an order from the user's platform-coin balance ("ptb") and refreshes that balance.
 * initFromIntent copies the role, server, discount, amounts, channel and product fields from the
 * host activity's intent, and every order sends them; setPayInfo can then replace the channel and
 * pay amount. The price-view click and submitPtbPayment both call createOrder on a background
 * AsyncTask. On the main thread each then reports to ChargeActivity.paymentListener, sets
 * RechargeView.lastPaySucceeded, restarts WancmsSDKAppService and finishes the activity. Only the
 * click first checks the amount against the shared WancmsSDKAppService.balance, which
 * refreshBalance rewrites from the server.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.GameReportHelper;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.PaymentCallbackInfo;
import com.wancms.sdk.domain.PaymentErrorMsg;
import com.wancms.sdk.domain.ResultCode;
import com.wancms.sdk.ui.ChargeActivity;
import com.wancms.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.ApiClient;
import app.device.LoadingDialog;
import app.device.PrefsHelper;
import app.login.RechargeView;

public class PtbRechargeActivity extends PayBaseFragment implements View.OnClickListener {
	
	/**
	 * Host activity given to initFromIntent. submitPtbPayment shows its loading dialog on it and
	 * finishes it, while the price click uses getActivity() instead.
	 */
	private Activity activity;
	private double discount=1.0;
	private String roleId;
	private String serverId;
	/**
	 * One plus the number of refresh clicks rejected in the current window. The toast shows only
	 * while it is 1, so a window shows at most one toast.
	 */
	private int clickCount = 1;
	private TextView refreshButton;
	/**
	 * Time of the last refresh that got a response. It starts at 0, so the first refresh is never
	 * throttled.
	 */
	private long lastClickTime;
	private String productName;
	private String productDesc;
	private String callbackUrl;
	private String attach;
	
	public void initFromIntent(Activity activity) {
		this.activity =activity;
		context=activity;
		Intent i = activity.getIntent();
		roleId=i.getStringExtra("roleid");
		serverId=i.getStringExtra("serverid");
		discount=i.getDoubleExtra("discount", 1.0);
		Double bmoney=i.getDoubleExtra("money", 0.00);
		// Stored as ten times the intent amount, so 6.0 becomes 60.0, and sent to createOrder as
		// its money argument.
		money=bmoney*10;
		payMoney=i.getDoubleExtra("paymoney", 1);
		channelId=i.getStringExtra("cid");
		productName = i.getStringExtra("productname");
		productDesc = i.getStringExtra("productdesc");
		callbackUrl = i.getStringExtra("fcallbackurl");
		attach = i.getStringExtra("attach");
	}
	
	/**
	 * Scales the price the same way, so 6.5 becomes 65.0.
	 */
	public void setPayInfo(String channelId,double price){
		this.channelId=channelId;
		this.payMoney=price*10;
	}
	
	 @Override
	public void onClick(View v) {
		 if(priceView!=null&&v.getId()==priceView.getId()){
	        	// The amount is read from the title view's text and replaces any earlier payMoney.
	        	// Text that is not a number makes parseDouble throw.
	        	payMoney=Double.parseDouble(titleView.getText().toString());
				// For example, an amount of 60 against a balance of 50 shows the toast and sends
				// no order.
				if(payMoney>WancmsSDKAppService.balance){
					Toast.makeText(context, "貌似游币不够！快去充值吧，骚年", Toast.LENGTH_SHORT).show();
					return;
				}
	        	LoadingDialog.show(getActivity(), "正在充值中...");
	    		new AsyncTask<Void, Void, ResultCode>() {
	    			@Override
	    			protected ResultCode doInBackground(Void... params) {
	    				// The imei stored in preferences is sent unless it is the empty string; in
	    				// that case the device imei is used.
	    				return ApiClient.getInstance(getActivity()).createOrder(
	    						"ptb", payMoney, discount, 
	    						money, 
	    						PrefsHelper.getInstance(context).getValue("imei").equals("")?WancmsSDKAppService.deviceInfo.imei:PrefsHelper.getInstance(context).getValue("imei"),
	    												WancmsSDKAppService.gameid,
	    												WancmsSDKAppService.appid,
	    								WancmsSDKAppService.userInfo.username,
	    								WancmsSDKAppService.userInfo.trumpetusername,
	    								roleId,
	    								serverId,
	    								WancmsSDKAppService.agent,
	    								productName,
	    								productDesc,
	    								attach,
	    								callbackUrl,
										channelId
	    								);
	    			}
	    			@Override
	    			protected void onPostExecute(ResultCode result) {
	    				try{
	    					// The try keeps a failing dismiss from stopping the payment callback
	    					// below.
	    					LoadingDialog.dismiss();
	    				}catch (Exception e) {
	    					e.printStackTrace();
						}
	    				// Only code 1 counts as success. Any other code is passed to paymentError
	    				// with the server message; a failed request, as -1 with the network error.
	    				if(result!=null&&result.code==1){
	    					RechargeView.lastPaySucceeded=true;
	    					PaymentCallbackInfo info=new PaymentCallbackInfo();
	    					info.money=payMoney;
	    					info.msg="游币充值成功";
	    					ChargeActivity.paymentListener.paymentSuccess(info);
	    				}else{
	    					RechargeView.lastPaySucceeded=false;
	    					PaymentErrorMsg msg=new PaymentErrorMsg();
	    					msg.code=result==null?-1:result.code;
	    					msg.msg=result==null?context.getString(MResource.getIdByName(context, "string", "net_error")):result.msg;
	    					msg.money=payMoney;
	    					ChargeActivity.paymentListener.paymentError(msg);
	    				}
	    				super.onPostExecute(result);
	    				// This runs after both success and failure: the service restarts with a
	    				// login_success extra, then the activity closes.
	    				Intent serviceIntent = new Intent(context, WancmsSDKAppService.class);
	    				serviceIntent.putExtra("login_success", "login_success");
	    				context.startService(serviceIntent);
	    				getActivity().finish();
	    			}
	    		}.execute();
	        }
	     if(refreshButton!=null&&v.getId()==refreshButton.getId()){
	    	 refreshBalance();
	     }
	 }
	
	private void refreshBalance(){
		// Example: a refresh response arrives at t=0. A click at 1000 ms shows the toast and
		// clickCount becomes 2, a click at 2000 ms is ignored silently, and a click at 3500 ms
		// sends a request.
		if((System.currentTimeMillis()-lastClickTime) <= 3000){	
            if (clickCount == 1) {
                Toast.makeText(context, "您点击频率太快，请休息几秒钟", Toast.LENGTH_SHORT).show();
            }
            ++clickCount;
        } else {
		new AsyncTask<Void, Void, ResultCode>() {
			
			@Override
			protected ResultCode doInBackground(Void... params) {

				JSONObject obj = new JSONObject();
				try {
					obj.put("z", WancmsSDKAppService.gameid);
					obj.put("b", WancmsSDKAppService.userInfo.username);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return ApiClient.getInstance(context).queryBalance(obj.toString());
			}
			@Override
			protected void onPostExecute(ResultCode result) {
				if (result!= null) {
					if (result.code == 1){
						try{
						// A parse failure is logged and leaves the old balance in place.
						WancmsSDKAppService.balance=parseAmount(result.data);
						
						}catch (NumberFormatException e) {
							e.printStackTrace();
						}catch (Exception e) {
								e.printStackTrace();
						}
					}
					// Code -2 sets the balance to 0. Any code other than 1 or -2 leaves it
					// unchanged.
					if (result.code == -2){
						WancmsSDKAppService.balance=0;
						
					}
					Toast.makeText(context, result.msg==null?"平台币刷新失败":result.msg, Toast.LENGTH_SHORT).show();
                    // The window and counter reset only when a response arrives, so a null result
                    // leaves the previous window in force.
                    lastClickTime = System.currentTimeMillis();
                    clickCount = 1;
				}
			}
		}.execute();
        }
	}
	
	/**
	 * Casts to int, which truncates toward zero: "12.99" gives 12 and "0.00" gives 0. A value that
	 * does not parse throws, and refreshBalance catches it.
	 */
	private int parseAmount(String amount) {
        if (amount.equals("0.00")) {
            return 0;
        } else {
            return (int) Double.parseDouble(amount);
        }
	}
	
	/**
	 * Same order as the price click, without the balance comparison. A null result is a failure
	 * like the price click's.
	 */
	public void submitPtbPayment()
	{
		LoadingDialog.show(activity, "正在充值中...");
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				return ApiClient.getInstance(getActivity()).createOrder(
						"ptb", payMoney, discount, 
						money, 
						PrefsHelper.getInstance(context).getValue("imei").equals("")?WancmsSDKAppService.deviceInfo.imei:PrefsHelper.getInstance(context).getValue("imei"),
												WancmsSDKAppService.gameid,
												WancmsSDKAppService.appid,
						WancmsSDKAppService.userInfo.username,
						WancmsSDKAppService.userInfo.trumpetusername,
						roleId,
						serverId,
						WancmsSDKAppService.agent,
						productName,
						productDesc,
						attach,
						callbackUrl,
						channelId
						);
			}
			@Override
			protected void onPostExecute(ResultCode result) {
					try{
					LoadingDialog.dismiss();
					}catch (Exception e) {
						e.printStackTrace();
					}
				if(result!=null&&result.code==1){
					RechargeView.lastPaySucceeded=true;
					PaymentCallbackInfo info=new PaymentCallbackInfo();
					info.money=payMoney;
					// Here the success message is the server's msg, not fixed text.
					info.msg=result.msg;
					// The purchase event carries payMoney cast to int, so 65.9 reports 65. The
					// failure branch sends the same event with false.
					GameReportHelper.onEventPurchase("虚拟道具", productName, "0", 1, "ptb", "¥", true, (int)payMoney);
					ChargeActivity.paymentListener.paymentSuccess(info);
				}else{
					RechargeView.lastPaySucceeded=false;
					PaymentErrorMsg msg=new PaymentErrorMsg();
					msg.code=result==null?-1:result.code;
					msg.msg=result==null?context.getString(MResource.getIdByName(context, "string", "net_error")):result.msg;
					msg.money=payMoney;
					ChargeActivity.paymentListener.paymentError(msg);
					GameReportHelper.onEventPurchase("虚拟道具", productName, "0", 1, "ptb", "¥", false, (int)payMoney);
				}
				super.onPostExecute(result);
				Intent serviceIntent = new Intent(context, WancmsSDKAppService.class);
				serviceIntent.putExtra("login_success", "login_success");
				context.startService(serviceIntent);
				activity.finish();
			}
		}.execute();
	}

}
