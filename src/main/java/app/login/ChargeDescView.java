/*
 * Shows the recharge description page inside a WebView, under a fixed title with the in-game icon
 * hidden. The layout and views are looked up by resource name through MResource, and the page
 * loads as soon as the constructor runs. A shared loading dialog is shown when a page starts and
 * dismissed when it finishes. The back action is left to the caller through setBackClickListener.
 */
package app.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.LoadingDialog;

import com.wancms.sdk.util.MResource;

/**
 * 充值说明界面
 */
public class ChargeDescView extends ChargeBaseView {
	public ImageView iconView;
	public WebView webView;
	public TextView titleView, backView;
	/**
	 * Static, so the most recently built instance sets the context that every instance's loading
	 * dialog uses.
	 */
	public static Context appContext;

	public ChargeDescView(Context context) {
		appContext=context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// inflater and rootView are inherited fields. The layout is found by name, so this view
		// needs a layout resource with that name.
		rootView = inflater.inflate(MResource.getIdByName(context, "layout", "ttw_user_agreement"), null);
		titleView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "tv_charge_title"));
		backView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "tv_back"));
		iconView = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_ingame"));
		webView = (WebView) rootView.findViewById(MResource.getIdByName(context, "id", "wv_content"));
		titleView.setText("充值说明");
		iconView.setVisibility(View.GONE);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				try {
					LoadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// This check stops redirects or repeated page starts from stacking dialogs.
				if (!LoadingDialog.isShowing()) {
					LoadingDialog.show(appContext, "正在加载...");
				}
			}
		});

		webView.loadUrl("http://sdk.platform.example/sdkapicoupon/Agreement/pay_des");
	}

	public View getView() {
		return rootView;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Only the back text view gets this listener, so the caller decides what back does, for
	 * example removing this view.
	 */
	public void setBackClickListener(View.OnClickListener onBackClickListener) {
		backView.setOnClickListener(onBackClickListener);
	}
}
