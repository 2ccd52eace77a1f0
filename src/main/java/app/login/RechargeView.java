/*
 * Shows the in-game recharge screen: the product, its struck-through original price, the payable
 * amount, a list of payment channels and a coupon picker. The constructor inflates the layout,
 * starts loading channels in the background, wires the listeners and reads the order from the host
 * activity's intent. When the channels arrive, the row at selectedIndex is priced. Picking a row
 * or a coupon reprices through refreshSelectedView or getDeduction, which keep payMoney,
 * couponMoney and couponId in step. The pay button writes those fields onto the activity intent,
 * then goes to ZeroPayActivity when nothing is owed or to a handler chosen by the selected
 * channel's id.
 */
package app.login;

import app.device.ApiClient;
import app.device.DeviceUtil;
import app.dialog.AlipayPayFragment;
import app.dialog.ChargeController;
import app.dialog.DeductionDialog;
import app.dialog.PayFragment;
import app.dialog.PtbRechargeActivity;
import app.dialog.WechatPayActivity;
import app.dialog.WechatPayFragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.ChannelMessage;
import com.wancms.sdk.domain.DeductionInfo;
import com.wancms.sdk.domain.OnChargerListener;
import com.wancms.sdk.domain.SetOnSelectDeduction;
import com.wancms.sdk.ui.ZeroPayActivity;
import com.wancms.sdk.util.MResource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class RechargeView extends ChargeBaseView implements SetOnSelectDeduction {

    public boolean portrait;
    public Context appContext;
    public FragmentActivity activity;
    /**
     * This is the order amount in yuan, read from the "money" extra with 1 as the default.
     */
    public double totalAmount;
    public String roleId;
    public String serverId;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String attach;
    /**
     * This multiplier is applied to the price, and 1 means no discount; it is shown as discount*10
     * followed by 折, so 0.8 appears as (8.0折).
     */
    public double discount = 1;
    /**
     * This is the amount to charge. It is in yuan for most channels, but in platform coins after
     * refreshPlatformCoinView or a channel 1 coupon has priced it.
     */
    public double payMoney = 0;
    /**
     * This id of the chosen coupon is sent as the cid extra; it stays "0" until getDeduction
     * stores a coupon.
     */
    public String couponId = "0";
    /**
     * The coupon's face value in yuan is kept when the channel changes, so every later reprice
     * subtracts it again.
     */
    public double couponMoney = 0;
    public String placeholder = " ";
    public static boolean lastPaySucceeded;
    /**
     * Because it is static, this list is shared by all instances and replaced by each completed
     * load; rows and the pay switch index it by selectedIndex.
     */
    public static List<ChannelMessage> channelList;
    public DeductionInfo selectedDeduction;
    /**
     * This is the row position of the chosen channel; it starts at 0, matching the row that
     * getView draws as selected.
     */
    public int selectedIndex = 0;
    public ListView channelListView;
    public RelativeLayout deductionLayout;
    public InputMethodManager inputMethodManager;
    public TextView rebateTextView;
    public TextView priceText;
    public TextView propNameText;
    public TextView payValueText;
    public TextView discountText;
    public TextView deductionText;
    public ImageView clearImage;
    public Button payButton;
    public ChannelAdapter adapter;
    /**
     * It always prints two decimals, so 5 shows as 5.00.
     */
    public DecimalFormat moneyFormat=new DecimalFormat("#0.00");

    public TextView backText;
    public ImageView ingameImage;
    public View sliderView;
    
    public RechargeView(FragmentActivity activity, OnChargerListener onChargerListener){
        inputMethodManager=(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.activity = activity;
        this.appContext=activity.getApplicationContext();
        // Orientation is sampled once here and only used by the row-click handler to choose the
        // soft input mode, so a later rotation is not seen by this instance.
        this.portrait= activity.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT;
        inflater=(LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView=inflater.inflate(MResource.getIdByName(appContext, "layout", "ttw_charge"),null);
        channelListView=(ListView)rootView.findViewById(MResource.getIdByName(appContext, "id", "lv_pay"));
        deductionLayout=(RelativeLayout)rootView.findViewById(
            MResource.getIdByName(appContext, "id", "charge_rl_deduction"));
        // The fetch starts before the price views below are found; its result comes back through
        // onPostExecute on the UI thread, so when this runs on the UI thread those views are set
        // by the time pricing happens.
        loadChannels(activity);
        rebateTextView = (TextView) rootView.findViewById(MResource.getIdByName(appContext,
                "id", "charge_text_fanli"));

        rebateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the box package is installed, restart it with an actionId extra. Otherwise
                // open its download page in a browser, passing WancmsSDKAppService.agent as the ag
                // parameter.
                if (DeviceUtil.isAppInstalled(getAppContext(RechargeView.this), "com.boxvendor.gamebox")) {

                    // 获取运行的APP进程
                    ActivityManager am = (ActivityManager) getAppContext(RechargeView.this).getSystemService(Context.ACTIVITY_SERVICE);
                    // Any running process whose name equals the box package is killed before the
                    // launch intent below is sent.
                    List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo appProcess : list) {
                        if (appProcess.processName.equals("com.boxvendor.gamebox")) {
                            // 匹配盒子的包名，杀死其进程
                            android.os.Process.killProcess(appProcess.pid);
                        }
                    }
                    Intent mIntent = getAppContext(RechargeView.this).getPackageManager().getLaunchIntentForPackage("com.boxvendor.gamebox");
                    Bundle bundle = new Bundle();
                    // The box app receives actionId 6 in the launch intent's extras.
                    bundle.putInt("actionId",6);//跳转的类型
                    mIntent.putExtras(bundle);
                    getAppContext(RechargeView.this).startActivity(mIntent);

                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    String url = "http://sdk.boxvendor.example/cdcloud/welcome/box?ag="+ WancmsSDKAppService.agent;
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    // A new-task flag is required here because the browser is started from the
                    // application context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getAppContext(RechargeView.this).startActivity(intent);
                }

            }
        });
        priceText = (TextView) rootView.findViewById(
                MResource.getIdByName(appContext, "id", "price"));
        // The original price is struck through; the amount actually charged is shown separately in
        // the values text.
        priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        propNameText = (TextView) rootView.findViewById(MResource.getIdByName(appContext,
            "id", "PropName"));
        payValueText =(TextView) rootView.findViewById(MResource.getIdByName(appContext,
            "id", "values"));
        discountText=(TextView)rootView.findViewById(MResource.getIdByName(appContext,
            "id", "discount"));
        clearImage =(ImageView)rootView.findViewById(MResource.getIdByName(appContext,
            "id", "clear"));
        payButton = (Button)rootView.findViewById(MResource.getIdByName(appContext,
            "id", "btn_pay"));
        deductionText=(TextView)rootView.findViewById(
            MResource.getIdByName(appContext,"id","tv_deduction"));

        payButton.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View view) {
                // The button is disabled at once, so repeated taps cannot start a second payment;
                // in this listener only the unmatched-channel branch gives it back.
                getPayButton(RechargeView.this).setClickable(false);
                // The order values are written onto the host activity's own intent, and each
                // channel handler below is then built from that same activity.
                Intent intent=activity.getIntent();
                intent.putExtra("roleid",getRoleId(RechargeView.this));
                intent.putExtra("serverid",getServerId(RechargeView.this));
                intent.putExtra("money",getMoney(RechargeView.this));
                intent.putExtra("paymoney",getPayMoney(RechargeView.this));
                intent.putExtra("cid",getCouponId(RechargeView.this));
                // A threshold rather than an exact zero test treats any amount rounded to zero as
                // free. For example, a 6 yuan order with a 10 yuan coupon is clamped to 0 by
                // refreshChannelView and goes to ZeroPayActivity under request code 400.
                if (getPayMoney(RechargeView.this) < 0.001) {
                    Intent zeroIntent = new Intent(getAppContext(RechargeView.this), ZeroPayActivity.class);
                    zeroIntent.putExtra("discount", getDiscount(RechargeView.this));
                    zeroIntent.putExtra("roleid", getRoleId(RechargeView.this));
                    zeroIntent.putExtra("money", getMoney(RechargeView.this));
                    zeroIntent.putExtra("serverid", getServerId(RechargeView.this));
                    zeroIntent.putExtra("productname", getProductName(RechargeView.this));
                    zeroIntent.putExtra("productdesc", getProductDesc(RechargeView.this));
                    zeroIntent.putExtra("fcallbackurl", "");
                    zeroIntent.putExtra("attach", getAttach(RechargeView.this));
                    zeroIntent.putExtra("price", getPayMoney(RechargeView.this));
                    zeroIntent.putExtra("paymoney", getPayMoney(RechargeView.this));
                    zeroIntent.putExtra("cid", getCouponId(RechargeView.this));
                    // The zero-pay screen receives the selected row's channel id as id, together
                    // with the same order fields given to the paid handlers.
                    zeroIntent.putExtra("id", channelList.get(getSelectedIndex(RechargeView.this)).channelId);
                    getActivity(RechargeView.this).startActivityForResult(zeroIntent, 400);
                } else {
                    // The channel of the selected row decides the handler. A channelId with no
                    // case here only gives the pay button back, so another channel can be tried.
                    switch (channelList.get(getSelectedIndex(RechargeView.this)).channelId) {
                        case 1:
                            PtbRechargeActivity ptbFragment = new PtbRechargeActivity();
                            // Channel 1's handler gets the coupon id and payable amount directly;
                            // with channel 1 selected, that amount was priced in platform coins.
                            ptbFragment.setPayInfo(getCouponId(RechargeView.this), getPayMoney(RechargeView.this));
                            ptbFragment.initFromIntent(activity);
                            ptbFragment.submitPtbPayment();
                            break;
                        case 2:
                            ChargeController controller = new ChargeController();
                            controller.readIntent(activity);
                            controller.submitCharge();
                            break;
                        case 3:
                            PayFragment payFragment = new PayFragment();
                            payFragment.startPay(activity);
                            break;
                        case 11:
                            AlipayPayFragment alipayPayFragment = new AlipayPayFragment();
                            alipayPayFragment.initFromIntent(activity);
                            alipayPayFragment.startPay();
                            break;
                        case 22:
                            WechatPayActivity wechatH5Fragment = new WechatPayActivity();
                            wechatH5Fragment.initFromIntent(activity);
                            wechatH5Fragment.startWechatPay();
                            break;
                        // Cases 42 and 41 use the same handler class. They differ only in the type
                        // extra written onto the activity intent before initFromIntent is given
                        // the activity.
                        case 42:
                            intent.putExtra("type", "wx");
                            WechatPayFragment weChatPayFragment = new WechatPayFragment();
                            weChatPayFragment.initFromIntent(activity);
                            weChatPayFragment.startPay();
                            break;
                        case 41:
                            intent.putExtra("type", "zfb");
                            WechatPayFragment alipayWebFragment = new WechatPayFragment();
                            alipayWebFragment.initFromIntent(activity);
                            alipayWebFragment.startPay();
                            break;
                        default:
                            getPayButton(RechargeView.this).setClickable(true);
                            break;
                    }
                }
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close image finishes the whole host activity, not just this view.
                activity.finish();
            }
        });

        deductionLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog receives this view as its SetOnSelectDeduction and the order total; a
            // chosen coupon comes back through getDeduction.
            DeductionDialog deductionDialog = new DeductionDialog();
            deductionDialog.setOptions(RechargeView.this, getMoney(RechargeView.this));
            deductionDialog.show(getActivity(RechargeView.this).getSupportFragmentManager(), DeductionDialog.class.getName());
        }
        });

        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getChildAt counts visible child views, so it finds the previously selected row by
            // position only while the first row is also the first child.
            ImageView oldSelectImage =(ImageView) parent.getChildAt(getSelectedIndex(RechargeView.this))
                    .findViewById(MResource.getIdByName(parent.getContext(), "id", "select"));
            oldSelectImage.setImageResource(MResource.getIdByName(parent.getContext(),
                    "drawable", "wancms_crossout1"));
            ImageView newSelectImage =(ImageView)view.findViewById(MResource.getIdByName(parent.getContext(),
                    "id", "select"));
            newSelectImage.setImageResource(MResource.getIdByName(parent.getContext(),
                    "drawable", "wancms_crossout2"));
            // The index is stored before repricing, because refreshSelectedView reads
            // selectedIndex to choose how to price.
            setSelectedIndex(RechargeView.this, position);
            refreshSelectedView();

            // 按屏幕方向和所选行调整输入法窗口模式
            if (id >= 0) {
                int index = (int)id;
                if(!isPortrait(RechargeView.this)){
                    if(index == 5 || index == 0){
                        getActivity(RechargeView.this).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                }else{
                    getActivity(RechargeView.this).getWindow().setSoftInputMode(index == 5 ?
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING :
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
            }
        });

        sliderView = rootView.findViewById(
            MResource.getIdByName(appContext, "id", "v_slider"));

        backText = (TextView) rootView.findViewById(
            MResource.getIdByName(appContext, "id", "tv_back"));

        ingameImage = (ImageView) rootView.findViewById(
            MResource.getIdByName(appContext, "id", "iv_ingame"));

        // This is read last because it writes to the name, price, value and discount views found
        // above; it shows an initial price before any channel has loaded.
        loadIntentData();
    }

    /**
     * Going through Double.toString takes each value's decimals as printed, so 10.3 minus 0.1
     * gives 10.2 rather than the binary 10.200000000000001. The difference is then rounded half up
     * to two places.
     */
    public static double subtractScaled(double num1, double num2) {
        BigDecimal decimal1 = new BigDecimal(Double.toString(num1));
        BigDecimal decimal2 = new BigDecimal(Double.toString(num2));
        return decimal1.subtract(decimal2).setScale(2,
                RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * These static accessors take the instance and only get or set a field, with no checks; the
     * listeners, the adapter and the background task use them.
     */
    public static int setSelectedIndex(RechargeView outer, int selectedIndex) {
        outer.selectedIndex = selectedIndex;
        return selectedIndex;
    }

    public static ChannelAdapter setAdapter(RechargeView outer, ChannelAdapter adapter) {
        outer.adapter = adapter;
        return adapter;
    }

    public static Context getAppContext(RechargeView outer) {
        return outer.appContext;
    }

    /**
     * It rounds half up to two decimals for display, so 3.14159 becomes 3.14.
     */
    public static Double roundMoney(double amount) {
        BigDecimal decimal = new BigDecimal(amount);
        return decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * Sizes the list to the sum of its rows plus the dividers between them; each row is built
     * fresh and measured unconstrained with measure(0, 0). For example, three rows of 120 px with
     * a 2 px divider give 360 + 2*2 = 364 px. Any exception, including a ClassCastException when
     * the adapter is not a ChannelAdapter, is swallowed before setLayoutParams, leaving the height
     * as it was.
     */
    public static void fitListHeight(ListView listView) {
        try {
            ChannelAdapter adapter = (ChannelAdapter) listView.getAdapter();
            if(adapter == null){
                return;
            }
            int totalHeight = 0;
            int adapterCount = adapter.getCount();
            for(int i = 0; i< adapterCount; i++){
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int dividerHeight = listView.getDividerHeight();
            params.height = totalHeight + (dividerHeight * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        } catch(Exception ignored){}
    }

    public static Button getPayButton(RechargeView outer) {
        return outer.payButton;
    }

    public static String getAttach(RechargeView outer) {
        return outer.attach;
    }

    public static int getSelectedIndex(RechargeView outer) {
        return outer.selectedIndex;
    }

    public static FragmentActivity getActivity(RechargeView outer) {
        return outer.activity;
    }

    public static boolean isPortrait(RechargeView outer) {
        return outer.portrait;
    }

    public static ChannelAdapter getAdapter(RechargeView outer) {
        return outer.adapter;
    }

    public static ListView getChannelListView(RechargeView outer) {
        return outer.channelListView;
    }

    public static String getRoleId(RechargeView outer) {
        return outer.roleId;
    }

    public static String getServerId(RechargeView outer) {
        return outer.serverId;
    }

    public static double getMoney(RechargeView outer) {
        return outer.totalAmount;
    }

    public static double getPayMoney(RechargeView outer) {
        return outer.payMoney;
    }

    public static String getCouponId(RechargeView outer) {
        return outer.couponId;
    }

    public static double getDiscount(RechargeView outer) {
        return outer.discount;
    }

    public static String getProductName(RechargeView outer) {
        return outer.productName;
    }

    public static String getProductDesc(RechargeView outer) {
        return outer.productDesc;
    }

    public View getRootView(){
       return rootView;
    }

    /**
     * Fetches the channels on a background thread. onPostExecute runs on the UI thread, so the
     * adapter and the list height are set there, and the pre-selected row is priced.
     */
    public final void loadChannels(final FragmentActivity activity) {
        new AsyncTask<Void, Void, List<ChannelMessage>>() {
            @Override
            public List<ChannelMessage> doInBackground(Void... params) {
                // This runs off the UI thread; a client built from the host activity is asked for
                // the channels of the SDK appid.
                return ApiClient.getInstance(getActivity(RechargeView.this)).getChannels(WancmsSDKAppService.appid);
            }

            @Override
            public void onPostExecute(List<ChannelMessage> channelMessages) {
                super.onPostExecute(channelMessages);
                // The static list is replaced before the adapter is made, because the adapter
                // reads channelList on every call. A null result gives a count of 0, and the count
                // check below then skips pricing, which would otherwise index into the list.
                channelList = channelMessages;
                setAdapter(RechargeView.this, new ChannelAdapter());
                getChannelListView(RechargeView.this).setAdapter(getAdapter(RechargeView.this));
                fitListHeight(getChannelListView(RechargeView.this));
                if (getAdapter(RechargeView.this).getCount() > 0) {
                    refreshSelectedView();
                }
            }
        }.execute();
    }

    /**
     * Prices the selected row. Channel 2 is priced without the discount, channel 1 in platform
     * coins, and all other channels in yuan with the discount applied.
     */
    public void refreshSelectedView() {
        // Every branch reads channelList at selectedIndex, so the list must be loaded and the
        // index must lie within it.
        if (channelList.get(selectedIndex).channelId == 2) {
            refreshCouponView();
        } else if (channelList.get(selectedIndex).channelId == 1) {
            refreshPlatformCoinView();
        } else {
            refreshChannelView();
        }
    }

    /**
     * The back text takes the caller's listener, while the in-game image gets this view, whose
     * onClick sets the soft input mode.
     */
    public void setBackListener(View.OnClickListener listener) {
        backText.setOnClickListener(listener);
        ingameImage.setOnClickListener(this);
    }

    public void loadIntentData() {
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        // A missing money or discount extra defaults to 1, so a bare intent prices 1 yuan with no
        // discount.
        totalAmount = intent.getDoubleExtra("money", 1);
        productName =intent.getStringExtra("productname");
        productDesc =intent.getStringExtra("productdesc");
        callbackUrl =intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        discount = intent.getDoubleExtra("discount", 1);
        
        propNameText.setText(productName);
        priceText.setText(totalAmount +"元");
        // The coupon is still 0 here, so money 100 with discount 0.8 gives payMoney 80.0, shown as
        // 80.0元 with (8.0折).
        payMoney = roundMoney((totalAmount - couponMoney) * discount);
        payValueText.setText(payMoney+"元");
        // Exactly 1 multiplied by 10 compares equal to 10, which hides the label for an
        // undiscounted order.
        if (discount * 10 ==10) {
            discountText.setText("");
        } else {
            discountText.setText("("+discount * 10+"折)");
        }
    }

    /**
     * Prices without the discount: the payable amount is the total minus the coupon through
     * subtractScaled, with no clamp at zero. For example, 30 minus a 5 yuan coupon gives 25.0元.
     */
    public void refreshCouponView() {
        propNameText.setText(productName);
        priceText.setText(totalAmount +"元");
        payMoney = subtractScaled(totalAmount, couponMoney);
        payValueText.setText(payMoney+"元");
        discountText.setText("");
        if (couponMoney > 0) {
            deductionText.setText(couponMoney + "元抵扣券");
        } else {
            deductionText.setText("请选择抵扣券");
        }
    }

    public void refreshChannelView() {
        propNameText.setText(productName);
        priceText.setText(totalAmount +"元");

        // BigDecimal built from a double keeps its exact binary value, and the later two-place
        // half-up rounding gives the shown amount. For example, total 100, coupon 10 and discount
        // 0.8 give 90 times 0.8, shown as 72.00元.
        BigDecimal totalAmountDecimal = new BigDecimal(totalAmount);
        BigDecimal couponMoneyDecimal = new BigDecimal(couponMoney);
        BigDecimal payMoneyDecimal;
        if (channelList.get(selectedIndex).channelId == 2) {
            payMoneyDecimal = totalAmountDecimal.subtract(couponMoneyDecimal).setScale(2, BigDecimal.ROUND_HALF_UP);
        } else {
            payMoneyDecimal = totalAmountDecimal.subtract(couponMoneyDecimal).multiply(new BigDecimal(discount)).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        // The result is clamped at 0, so a coupon larger than the total charges nothing. For
        // example, total 6 and coupon 10 give a negative amount that becomes 0, which sends the
        // pay button to ZeroPayActivity.
        payMoney = Math.max(0, payMoneyDecimal.doubleValue());

        payValueText.setText(moneyFormat.format(payMoney)+"元");
        // The label is also hidden for channel 2, since that branch above leaves the discount out.
        if (discount * 10 !=10 && channelList.get(selectedIndex).channelId != 2) {
            discountText.setText("("+discount * 10+"折)");
        } else {
            discountText.setText("");
        }
        if (couponMoney > 0) {
            deductionText.setText(couponMoney+"元抵扣券");
        } else {
            deductionText.setText("请选择抵扣券");
        }
    }

    /**
     * Prices in platform coins at 10 per yuan. With total 30, a 5 yuan coupon and discount 0.9,
     * subtractScaled gives 25.0, times 0.9 times 10 gives 225 after Math.round, and the
     * crossed-out price shows 300.0平台币.
     */
    public void refreshPlatformCoinView() {
        propNameText.setText(productName);
        priceText.setText((totalAmount*10) +"平台币");
        payMoney = Math.round((subtractScaled(totalAmount,couponMoney) * discount*10));
        payValueText.setText(payMoney +"平台币");
        if (discount*10 == 10) {
            discountText.setText("");
        } else {
            discountText.setText("("+discount * 10+"折)");
        }
        if (couponMoney > 0) {
            deductionText.setText(couponMoney+"元抵扣券");
        } else {
            deductionText.setText("请选择抵扣券");
        }
    }

    @Override
    public void getDeduction(DeductionInfo deductionInfo) {
        selectedDeduction = deductionInfo;
        if (channelList.get(selectedIndex).channelId == 1) {
            // parseDouble throws NumberFormatException if the coupon's money text is not numeric,
            // leaving the earlier coupon in place apart from selectedDeduction.
            couponMoney =Double.parseDouble(deductionInfo.getCoupon_money());
            propNameText.setText(productName);
            priceText.setText((totalAmount*10) +"平台币");
            payMoney = Math.round(subtractScaled(totalAmount,couponMoney)* discount*10);
            payValueText.setText(payMoney+"平台币");
            deductionText.setText(deductionInfo.getCoupon_money()+"元抵扣券");
            if (discount*10 == 10) {
                discountText.setText("");
            } else {
                discountText.setText("("+discount * 10+"折)");
            }
            couponId = deductionInfo.getId();
        } else if (channelList.get(selectedIndex).channelId == 2) {
            couponMoney = Double.parseDouble(deductionInfo.getCoupon_money());
            propNameText.setText(productName);
            priceText.setText(totalAmount +"元");
            payMoney = subtractScaled(totalAmount, couponMoney);
            payValueText.setText(payMoney+"元");
            deductionText.setText(couponMoney+"元抵扣券");
            couponId = selectedDeduction.getId();
            discountText.setText("");
            couponId = deductionInfo.getId();
        } else {
            // For other channels the coupon text goes straight into BigDecimal, then gets the same
            // subtract, discount, round and clamp as refreshChannelView. For example, total 50,
            // coupon 10 and discount 0.9 give 36.00元. The discount label is left as the last
            // refresh set it.
            BigDecimal totalAmountDecimal = new BigDecimal(totalAmount);
            BigDecimal couponMoneyDecimal = new BigDecimal(deductionInfo.getCoupon_money());
            BigDecimal payMoneyDecimal =totalAmountDecimal.subtract(couponMoneyDecimal).multiply(new BigDecimal(discount)).setScale(2, BigDecimal.ROUND_HALF_UP);
            couponMoney = couponMoneyDecimal.doubleValue();
            payMoney = Math.max(0, payMoneyDecimal.doubleValue());
            payValueText.setText(moneyFormat.format(payMoney)+"元");
            deductionText.setText(deductionInfo.getCoupon_money()+"元抵扣券");
            couponId = deductionInfo.getId();
        }
    }

    @Override
    public void onClick(View v) {
        activity.getWindow().setSoftInputMode(v.getId() == MResource.getIdByName(appContext, "id", "tv_moblieCard") ?
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING :
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * The holder is cached as the row's tag, so a recycled row skips the findViewById lookups.
     */
    public static class ChannelViewHolder {
        public ImageView iconImage;
        public ImageView selectImage;
        public TextView nameText;
        public TextView balanceText;
    }

    /**
     * Reads the static channelList on every call, with each item id equal to its position.
     */
    public class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list gives zero rows, so a failed load shows an empty list.
            return channelList != null ? channelList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return channelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(MResource.getIdByName(getAppContext(RechargeView.this),
                        "layout", "ttw_charge_list"), null);
                ChannelViewHolder holder = new ChannelViewHolder();
                holder.nameText = (TextView) convertView.findViewById(MResource.getIdByName(getAppContext(RechargeView.this),
                        "id", "tv_paymethod"));
                holder.iconImage = (ImageView) convertView.findViewById(MResource.getIdByName(getAppContext(RechargeView.this),
                        "id", "iv_payicon"));
                holder.balanceText = (TextView)convertView.findViewById(MResource.getIdByName(getAppContext(RechargeView.this),
                        "id", "tv_balance"));
                holder.selectImage=(ImageView)convertView.findViewById(MResource.getIdByName(getAppContext(RechargeView.this),
                        "id", "select"));
                convertView.setTag(holder);
            }
            ChannelViewHolder holder = (ChannelViewHolder) convertView.getTag();
            int channelId = channelList.get(position).channelId;
            // Row 0 is marked selected when bound, matching the starting selectedIndex of 0.
            if (position == 0) {
                holder.selectImage.setImageResource(MResource.getIdByName(getAppContext(RechargeView.this),
                        "drawable", "wancms_crossout2"));
            }
            // The channel id picks the icon, and only ids 1 and 2 add a balance, rounded to two
            // places; ids with no case keep the name and icon the row was inflated or last bound
            // with.
            switch (channelId) {
                case 1:
                    holder.nameText.setText(channelList.get(position).channelDes);
                    holder.balanceText.setText("(余额:"+roundMoney(WancmsSDKAppService.balance)+")");
                    holder.iconImage.setImageResource(MResource.getIdByName(getAppContext(RechargeView.this),
                            "drawable", "wancms_pay_ptb_normal"));
                    break;
                case 2:
                    holder.nameText.setText(channelList.get(position).channelDes);
                    holder.balanceText.setText("(余额:"+roundMoney(WancmsSDKAppService.voucherBalance)+")");
                    holder.iconImage.setImageResource(MResource.getIdByName(getAppContext(RechargeView.this),
                            "drawable", "wancms_djqnormol_btn"));
                    break;
                case 3:
                    holder.nameText.setText(channelList.get(position).channelDes);
                    holder.iconImage.setImageResource(MResource.getIdByName(getAppContext(RechargeView.this),
                            "drawable", "wancms_pay_alipaynormal_btn"));
                    holder.nameText.setText(channelList.get(position).channelDes);
                    holder.iconImage.setImageResource(MResource.getIdByName(getAppContext(RechargeView.this),
                            "drawable", "wancms_pay_alipaynormal_btn"));
                    break;

                case 11:
                case 15:
                case 41:
                    holder.nameText.setText(channelList.get(position).channelDes);
                    holder.iconImage.setImageResource(MResource.getIdByName(getAppContext(RechargeView.this),
                            "drawable", "wancms_pay_alipaynormal_btn"));
                    break;
                case 22:
                case 42:
                    holder.nameText.setText(channelList.get(position).channelDes);
                    holder.iconImage.setImageResource(MResource.getIdByName(getAppContext(RechargeView.this),
                            "drawable", "wancms_wechat_icon_normal"));
                    break;
                case 12:
                    holder.nameText.setText(channelList.get(position).channelDes);
                    holder.iconImage.setImageResource(MResource.getIdByName(getAppContext(RechargeView.this),
                            "drawable", "wancms_wechat_icon_normal"));
                    break;

                case 16:
                    holder.nameText.setText(channelList.get(position).channelDes);
                    holder.iconImage.setImageResource(MResource.getIdByName(getAppContext(RechargeView.this),
                            "drawable", "wancms_wechat_icon_normal"));
                    break;
            }
            return convertView;
        }
    }
}
