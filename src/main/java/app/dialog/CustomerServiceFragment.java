package app.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.LogoutcallBack;
import com.wancms.sdk.ui.CancellationActivity;
import com.wancms.sdk.ui.FloatDetailed;
import com.wancms.sdk.util.MResource;
import com.wancms.sdk.util.Md5Util;
import com.wancms.sdk.util.UConstants;

import java.util.List;

public class CustomerServiceFragment extends Fragment {
    public TextView cancelTextView;
    public FloatDetailed floatDetailed = (FloatDetailed) getContext();
    public WebView webView;
    public View rootView ;
    public CustomerServiceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Layout and view ids are looked up by name at run time through MResource.
        View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_ke_fu"), container, false);
        rootView = view;
        //注销按钮
        cancelTextView = (TextView)view.findViewById(MResource.getIdByName(getActivity(), "id", "fragment_kefu_cancellation"));
        webView = (WebView)view.findViewById(MResource.getIdByName(getActivity(), "id", "kefu_webview"));

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), CancellationActivity.class);
                // The request is started through the fragment, so the result comes back to this
                // fragment's onActivityResult under request code 100.
                startActivityForResult(intent, 100);
            }
        });

        
        initWebView();
        return rootView;
    }

    public void initWebView(){
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });


        
        // JavaScript and DOM storage are switched on so the page's scripts can run, and the app
        // cache stays off.
        webView.getSettings().setJavaScriptEnabled(true);
        // 自动加载图片
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself, so browsing stays inside
                // this view.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // There is no return after this branch, so control falls through the later checks,
                // which don't match a tel: URL, and ends at return true.
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse(url));

                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (url.startsWith("wancopy://?")) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", url.substring(11, url.length()));
                    Toast.makeText(getActivity(), "" + url.substring(11, url.length()), Toast.LENGTH_SHORT).show();
                    clipboard.setPrimaryClip(clip);

                }

                if (url.startsWith("mqq:")) {
                    if (isQqInstalled(getActivity())) {
                        String qq = "mqqwpa://im/chat?chat_type=wpa&uin=" + url.substring(6, url.length());
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qq)));
                    } else {
                        Toast.makeText(getActivity(), "未安装手机qq", Toast.LENGTH_SHORT).show();
                    }

                }
                // Every scheme that is not http or https returns true, recognised or not, so the
                // WebView never tries to load such links itself.
                return true;
            }
        });
        webView.loadUrl(buildKefuUrl(UConstants.WEBVIEW_KEFU));
    }

    public String buildKefuUrl(String url) {
        String time = String.valueOf(System.currentTimeMillis());
        // Dropping the last three digits turns milliseconds into whole seconds, so 12345678
        // becomes "12345".
        time = time.substring(0, time.length() - 3);
        // 签名：md5(username、appkey、logintime)，时间戳以秒为单位
        String sign = Md5Util.md5("username=" + WancmsSDKAppService.userInfo.username + "&appkey=YOUR_APP_KEY&logintime=" + time);
        // The values are joined without URL encoding, so the username goes into the query as it
        // is.
        return url + "?gameid=" + WancmsSDKAppService.gameid + "&username=" + WancmsSDKAppService.userInfo.username + "&logintime=" + time + "&sign=" + sign + "&device=android";
    }

    public boolean isQqInstalled(Context context) {
        boolean isInstall = false;

        PackageManager packagemanager = context.getPackageManager();
        //获取系统所有已安装的应用包
        List<PackageInfo> listPack = packagemanager.getInstalledPackages(0);

        if (listPack != null) {
            for (int k = 0; k < listPack.size(); k++) {
                String pn = listPack.get(k).packageName;
                // The comparison ignores case and checks two package names, and the loop stops at
                // the first match.
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    isInstall = true;
                    break;
                }
            }
        }
        return isInstall;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 from the cancellation screen counts as success; any other result
        // leaves the session as it was.
        if (requestCode == 100) {
            if (resultCode == 200) {
                if (FloatDetailed.logoutListener != null) {
                    LogoutcallBack callBack = new LogoutcallBack();
                    callBack.username = WancmsSDKAppService.userInfo.username;
                    FloatDetailed.logoutListener.logoutSuccess(callBack);
                    // The listener is cleared after firing, so a later cancellation does not
                    // notify it again.
                    FloatDetailed.logoutListener = null;
                }
                WancmsSDKAppService.isLogin = false;
                // The listener gets the username before the login flags change and the activity
                // finishes.
                getActivity().finish();
                WancmsSDKAppService.isLogout = true;
            }
        }
    }
}
