/*
 * Builds the main page of the floating panel as a fragment: onCreateView inflates the layout,
 * initViews finds and wires every view, and then two background loads fetch the player's data and
 * the first guides, whose callbacks fill the views on the main thread. The fragment is the shared
 * click listener for most views, and onClick dispatches by view id; several of its branches read
 * state that the loads set, namely result and gonglueList. A right-hand drawer lists every guide,
 * but it is filled only when "更多" is tapped. Other actions read and write static state on
 * WancmsSDKAppService and FloatDetailed: switching account, toggling the float window, and
 * real-name verification.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.GongLueResult;
import com.wancms.sdk.domain.LogoutcallBack;
import com.wancms.sdk.domain.MainfragmentResult;
import com.wancms.sdk.domain.ResultCode;
import com.wancms.sdk.floatwindow.FloatWebActivity;
import com.wancms.sdk.ui.FloatDetailed;
import com.wancms.sdk.util.MResource;
import com.wancms.sdk.util.Md5Util;

import app.device.ApiClient;
import app.device.DeviceUtil;
import app.floatwindow.FloatWindow;
import app.login.InputDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */

public class MainFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so every instance shares one drawer reference and it points at the one most recently
     * inflated; rows built in loadAllGonglue close the drawer through this field.
     */
    public static DrawerLayout sidebar;
    public TextView switchText;
    public RelativeLayout huodongLayout;
    public ImageView bgImage;
    public View rootView;
    public RelativeLayout contentLayout;
    public ImageView floatToggleIcon;
    public TextView li1Tag, li2Tag, li3Tag, gonglue1Title, gonglue2Title, gonglue3Title, gonglueMoreText;
    public LinearLayout li1Layout, li2Layout, li3Layout;
    public TextView userText, goldText, ttbText, fanliText, activityText, fanliButton, fanliText1;
    public Button fanliButton2;
    public ImageView avatarIcon, renzhengIcon, arrowIcon;
    public MainState state;
    public FloatDetailed floatDetailed = (FloatDetailed) getContext();
    /**
     * Player data from loadUserInfo, set only when the response status is "1"; until then it stays
     * null, and the activity-page taps in onClick check it before reading it.
     */
    public MainfragmentResult result;
    /**
     * True while the welfare text is opened to 100 lines instead of clamped to 4; only the
     * fanliButton branch of onClick flips it.
     */
    public boolean expanded = false;
    /**
     * Created in initViews and appended to by loadGonglueList; taps on li1Layout to li3Layout read
     * indexes 0 to 2, and each row is made visible only after its entry has been added.
     */
    public List<GongLueResult.ListsBean> gonglueList;
    /** The drawer "更多" opens: every guide, a main_gonglue_item row each. */
    public LinearLayout gonglueAllLayout;
    /**
     * Tapping it copies the player's username to the clipboard.
     */
    public TextView fuzhiText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every resource in this class, layouts, ids and drawables alike, is looked up by type and
        // name through MResource rather than through generated constants.
        rootView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_main"), container, false);
        // initViews must come first: it finds the views that both load callbacks write into, and
        // it creates gonglueList, which loadGonglueList's callback appends to.
        initViews();
        loadUserInfo();

        loadGonglueList();

        return rootView;
    }

    public void loadUserInfo() {

        // The request runs off the main thread; any exception is printed and turned into null,
        // which onPostExecute treats as a failure and leaves the views untouched.
        new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... voids) {
                MainfragmentResult mainResult = null;
                try {
                    mainResult = ApiClient.getInstance(getActivity()).getMainfragmentInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mainResult;
            }

            @Override
            protected void onPostExecute(MainfragmentResult mainResult) {
                super.onPostExecute(mainResult);
                // Three conditions: the fragment is still attached, the request returned, and the
                // status field is "1". If any fails, nothing changes and result keeps its previous
                // value.
                if (getActivity() != null && mainResult != null && mainResult.getA().equals("1")) {
                    result = mainResult;

                    userText.setText("玩家" + result.getC().getUinfo().getNicename());

                    // An empty avatar skips Glide, so the layout's default image stays; otherwise
                    // the image is cropped to a circle before it is shown.
                    if (!result.getC().getUinfo().getAvatar().equals("")) {
                        Glide.with(getContext()).load(result.getC().getUinfo().getAvatar()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarIcon);
                    }

                    ttbText.setText("平台币 ：" + result.getC().getUinfo().getMoney() + "个");

                    fanliText.setText(result.getC().getGinfo().getFanli());

                    // The line count is read straight after setText; when the welfare text takes
                    // fewer than four lines, the expand button is hidden because there is nothing
                    // more to show.
                    if (fanliText.getLineCount() < 4) {
                        fanliButton.setVisibility(View.GONE);
                    }

                    activityText.setText(result.getC().getPost().getT_desc());

                    // An id_card value of "1" puts the icon into the same state a successful
                    // verification sets in initViews: the verified image, and no longer clickable.
                    if (result.getC().getUinfo().getId_card().equals("1")) {
                        renzhengIcon.setImageResource(MResource.getIdByName(getActivity(), "drawable", "main_authentication_img2"));
                        renzhengIcon.setClickable(false);
                    }
                }
            }
        }.execute();

    }

    /**
     * Appends a query string to url, e.g. "U" becomes "U?gameid=G&username=N&logintime=T&sign=S".
     * It always adds "?", so url must not already carry a query. The signature covers the
     * username, the app key and the login time, but not the gameid.
     */
    public String buildSignedUrl(String url) {
        // 1. 获取当前时间戳（毫秒 → 转成秒）
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Drops the last three digits, truncating milliseconds to seconds: "1234567890123" becomes
        // "1234567890".
        String loginTime = timestamp.substring(0, timestamp.length() - 3);

        // 2. 拼接待签名字符串
        String rawSign = "username=" + WancmsSDKAppService.userInfo.username +
                "&appkey=YOUR_APP_KEY&logintime=" + loginTime;

        // 3. MD5 签名（自定义 util）
        String sign = Md5Util.md5(rawSign);

        // 4. 拼接完整 URL
        StringBuilder urlBuilder = new StringBuilder(url);
        // The same loginTime string goes into the signed text and into the query, so the two
        // always match.
        urlBuilder.append("?gameid=").append(WancmsSDKAppService.gameid)
                .append("&username=").append(WancmsSDKAppService.userInfo.username)
                .append("&logintime=").append(loginTime)
                .append("&sign=").append(sign);

        return urlBuilder.toString();
    }

    /**
     * Fetches the guides for the three rows on the main page, passing arguments in the same order
     * as loadAllGonglue's ("100", "1").
     */
    public void loadGonglueList() {
        new AsyncTask<Void, Void, GongLueResult>() {
            @Override
            protected GongLueResult doInBackground(Void... voids) {
                GongLueResult gonglueResult = null;
                try {
                    gonglueResult = ApiClient.getInstance(getActivity()).getGongLue("3", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return gonglueResult;
            }

            @Override
            protected void onPostExecute(GongLueResult gonglueResult) {
                super.onPostExecute(gonglueResult);
                // Fills rows only when the request returned and the fragment is still attached; on
                // failure the three rows keep their layout visibility.
                if (gonglueResult != null & getActivity() != null) {
                    // Appends instead of replacing, so gonglueList holds exactly one page only as
                    // long as this runs once per created view.
                    gonglueList.addAll(gonglueResult.getLists());
                    // The count is capped at 3, and the cases fall through on purpose: with 5
                    // guides the switch gets 3 and fills rows 3, 2 and 1 from items 2, 1 and 0;
                    // with 2 guides it starts at case 2. With 0 guides no case matches and no row
                    // is shown.
                    switch (gonglueList.size() > 3 ? 3 : gonglueList.size()) {
                        case 3:
                            // Reads from the response list, which holds the same items as
                            // gonglueList as long as the list was empty before the addAll.
                            showGonglue(li3Tag, gonglue3Title, gonglueResult.getLists().get(2));
                            li3Layout.setVisibility(View.VISIBLE);
                        case 2:
                            showGonglue(li2Tag, gonglue2Title, gonglueResult.getLists().get(1));
                            li2Layout.setVisibility(View.VISIBLE);
                        case 1:
                            showGonglue(li1Tag, gonglue1Title, gonglueResult.getLists().get(0));
                            li1Layout.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }.execute();
    }

    /** Fills the drawer with the guides (one page of up to 100); a row opens its guide and closes the drawer. */
    public void loadAllGonglue() {
        new AsyncTask<Void, Void, GongLueResult>() {
            @Override
            protected GongLueResult doInBackground(Void... voids) {
                return ApiClient.getInstance(getActivity()).getGongLue("100", "1");
            }

            @Override
            protected void onPostExecute(GongLueResult gonglueResult) {
                super.onPostExecute(gonglueResult);
                if (gonglueResult != null & getActivity() != null) {
                    // Each tap of "更多" fetches the list again, and clearing first keeps a second
                    // opening from duplicating rows.
                    gonglueAllLayout.removeAllViews();
                    // The loop variable is final so that each row's anonymous listener captures
                    // its own guide.
                    for (final GongLueResult.ListsBean gonglue : gonglueResult.getLists()) {
                        // Inflated against gonglueAllLayout so the row gets that parent's layout
                        // params, but not attached; addView below attaches it once it is filled
                        // in.
                        View row = LayoutInflater.from(getActivity()).inflate(
                                MResource.getIdByName(getActivity(), "layout", "main_gonglue_item"), gonglueAllLayout, false);
                        showGonglue((TextView) row.findViewById(MResource.getIdByName(getActivity(), "id", "main_gonglue_item_tag")),
                                (TextView) row.findViewById(MResource.getIdByName(getActivity(), "id", "main_gonglue_item_title")), gonglue);
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openGonglue(gonglue);
                                sidebar.closeDrawer(GravityCompat.END);
                            }
                        });
                        gonglueAllLayout.addView(row);
                    }
                }
            }
        }.execute();
    }

    /** A guide's row: its tag (red 活动, blue 新闻) and its title. */
    public void showGonglue(TextView tag, TextView title, GongLueResult.ListsBean gonglue) {
        // Tags other than these two keep the background the view already has; the tag text is set
        // in every case.
        if (gonglue.getTag().equals("活动")) {
            tag.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "wancms_red_bg"));
        } else if (gonglue.getTag().equals("新闻")) {
            tag.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "wancms_blue"));
        }
        tag.setText(gonglue.getTag());
        title.setText(gonglue.getPost_title());
    }

    /** Opens the guide's page. */
    public void openGonglue(GongLueResult.ListsBean gonglue) {
        Intent intent = new Intent(getActivity(), FloatWebActivity.class);
        intent.putExtra("url", gonglue.getUrl());
        intent.putExtra("title", "资讯攻略");
        // Launches FloatWebActivity with "url" and "title" extras as a new task; the activity page
        // and the user center in onClick launch it the same way.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    public void initViews() {
        fuzhiText = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_user_fuzhi"));
        fuzhiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // "simple text" is only the clip's label; the copied content is the username.
                ClipData clip = ClipData.newPlainText("simple text", WancmsSDKAppService.userInfo.username);//负责复制纯文本的类
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "已复制", Toast.LENGTH_LONG).show();
            }
        });
        bgImage = (ImageView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "iv_bg"));
        switchText = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "switch_text"));
        switchText.setOnClickListener(this);
        li1Tag = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_li1_tag"));
        li2Tag = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_li2_tag"));
        li3Tag = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_li3_tag"));
        huodongLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "mian_re_huodong"));
        huodongLayout.setOnClickListener(this);
        contentLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "wancms_mainfragment_re2"));
        sidebar = (DrawerLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "mainfragment_sidebar"));
        // The content panel is sized in raw pixels from the screen: in landscape on a 1920x1080
        // screen it gets 1920/2 − 120 = 840 px wide; in portrait on a 1080-wide screen it gets
        // 1080 − 120 = 960 px. The height is the full screen height. Any other orientation value
        // keeps the layout's own params.
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels;
        int orientation = getResources().getConfiguration().orientation;
        //横屏
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.height = height;
            layoutParams.width = width / 2 - 20 * 6;
            contentLayout.setLayoutParams(layoutParams);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.height = height;
            layoutParams.width = width - 20 * 6;
            contentLayout.setLayoutParams(layoutParams);
        }
        floatToggleIcon = (ImageView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "float_open_close"));
        floatToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the float window off needs confirmation: only onConfirm clears the
                // static flag, removes the window and shows the closed icon. Turning it on just
                // sets the flag and the icon, without adding the window here.
                if (WancmsSDKAppService.floatOpen) {
                    TipsDialog dialog = new TipsDialog(getActivity(), new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            WancmsSDKAppService.floatOpen = false;
                            FloatWindow.removeFloat();
                            floatToggleIcon.setImageResource(
                                    MResource.getIdByName(getActivity(), "drawable", "wancms_safe_close"));
                        }
                    });

                    // Flags are cleared after show() because the window exists from that point;
                    // clearing FLAG_NOT_FOCUSABLE lets the dialog take focus.
                    dialog.show();

                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    // The back key and outside touches do not dismiss it; it has to be answered
                    // inside the dialog.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                } else {
                    WancmsSDKAppService.floatOpen = true;
                    floatToggleIcon.setImageResource(
                            MResource.getIdByName(getActivity(), "drawable", "wancms_safe_open"));
                }
            }

        });
        // A transparent scrim means opening the guide drawer does not dim the content behind it.
        sidebar.setScrimColor(Color.TRANSPARENT);

        userText = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_user"));
        avatarIcon = (ImageView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_coin"));
        goldText = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_gold"));

        ttbText = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_ttb"));
        fanliText1 = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_fanli_text1"));
        fanliButton2 = (Button) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_fanli_text2"));
        // These views and the others passed this fragment all share onClick, which tells them
        // apart by id.
        goldText.setOnClickListener(this);
        ttbText.setOnClickListener(this);
        fanliText = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_fanli"));
        fanliButton = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_fanli_button"));
        fanliButton.setOnClickListener(this);
        arrowIcon = (ImageView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_jiantou"));

        gonglue1Title = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_gonglue1"));
        gonglue2Title = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_gonglue2"));
        gonglue3Title = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_gonglue3"));
        fanliButton2.setOnClickListener(this);
        fanliText1.setOnClickListener(this);
        gonglueMoreText = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_gonglue_more"));
        gonglueMoreText.setOnClickListener(this);
        gonglueAllLayout = (LinearLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_gonglue_all"));
        li1Layout = (LinearLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_li_1"));
        li2Layout = (LinearLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_li_2"));
        li3Layout = (LinearLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_li_3"));
        li1Layout.setOnClickListener(this);
        li2Layout.setOnClickListener(this);
        li3Layout.setOnClickListener(this);
        avatarIcon.setOnClickListener(this);

        activityText = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_activity"));
        activityText.setOnClickListener(this);
        renzhengIcon = (ImageView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "main_renzheng"));
        renzhengIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects a real name and an ID number for verification; the dialog is not closed
                // by outside touches.
                InputDialog dialog = new InputDialog(getActivity());
                dialog.setCanceledOnTouchOutside(false);

                // Cleared so the dialog's text input can interact with the soft keyboard.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                EditText input = new EditText(getActivity());
                dialog.setView(input);
                dialog.show();

                //可弹出键盘
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dialog.showKeyboard();
                        timer.cancel();
                    }
                }, 200);

                dialog.setInputListener(new InputDialog.InputListener() {
                    @Override
                    public void onConfirm(String name, String id) {
                        // Empty fields stop with a toast and keep the dialog open; the name is
                        // checked before the ID number.
                        if (name.equals("")) {
                            Toast.makeText(getActivity(), "请填写真实姓名", Toast.LENGTH_LONG).show();
                        } else if (id.equals("")) {
                            Toast.makeText(getActivity(), "请填写身份证号", Toast.LENGTH_LONG).show();
                        } else {
                            // The request body is a JSON string: "i" is the username, "r" the
                            // entered name, "g" the game id, and "id" the entered ID number.
                            new AsyncTask<Void, Void, ResultCode>() {
                                @SuppressLint("WrongThread")
                                @Override
                                protected ResultCode doInBackground(Void... voids) {
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("i", WancmsSDKAppService.userInfo.username);
                                        object.put("r", name);
                                        object.put("g", WancmsSDKAppService.gameid);
                                        object.put("id", id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return ApiClient.getInstance(getActivity()).realNameAuth(object.toString());
                                }

                                @Override
                                protected void onPostExecute(ResultCode authResult) {
                                    super.onPostExecute(authResult);
                                    // Code 1 shows the server's message, marks the icon verified
                                    // and unclickable, and closes the dialog; any other code only
                                    // shows the message, leaving the dialog open so the input can
                                    // be corrected.
                                    if (authResult.code == 1) {
                                        Toast.makeText(getActivity(), authResult.data, Toast.LENGTH_SHORT).show();
                                        renzhengIcon.setImageResource(MResource.getIdByName(getActivity(), "drawable", "main_authentication_img2"));
                                        renzhengIcon.setClickable(false);
                                        dialog.dismiss();
                                    } else {
                                        Toast.makeText(getActivity(), authResult.data, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling closes the dialog without sending anything.
                        dialog.dismiss();
                    }
                });
            }
        });

        // Both objects are made at the end of initViews; gonglueList has to exist before
        // loadGonglueList's callback runs.
        state = new MainState();
        gonglueList = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {

        // Every branch is a separate if, not an else-if, so the dispatch depends on each listened
        // view having a distinct id.
        if (v.getId() == switchText.getId()) {
            // The logout listener is called once and then cleared, so a later switch does not call
            // it again; then login is marked off, the float window is removed, the hosting
            // activity finishes, and isSwitchAccount is set.
            if (FloatDetailed.logoutListener != null) {
                LogoutcallBack callBack = new LogoutcallBack();
                callBack.username = WancmsSDKAppService.userInfo.username;
                FloatDetailed.logoutListener.logoutSuccess(callBack);
                FloatDetailed.logoutListener = null;
            }

            WancmsSDKAppService.isLogin = false;
            FloatWindow.removeFloat();
            getActivity().finish();
            WancmsSDKAppService.isSwitchAccount = true;
        }

        // The activity's page comes with the player's data: until it has come, a tap does nothing.
        if (v.getId() == huodongLayout.getId() && result != null) {
            Intent intent = new Intent(getActivity(), FloatWebActivity.class);
            intent.putExtra("url", result.getC().getPost().getUrl());
            intent.putExtra("title", "活动详情");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }

        // The activity text opens the same page, with the same title, as the activity banner
        // above.
        if (v.getId() == activityText.getId() && result != null) {
            Intent intent = new Intent(getActivity(), FloatWebActivity.class);
            intent.putExtra("url", result.getC().getPost().getUrl());
            intent.putExtra("title", "活动详情");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }

        // Collapses to 4 lines when the text is open or too short to need more, and otherwise
        // opens it to 100 lines; the button text and the arrow follow the new state.
        if (v.getId() == fanliButton.getId()) {
            if (expanded || fanliText.getLineCount() < 4) {
                fanliText.setMaxLines(4);
                expanded = false;
                fanliButton.setText("查看所有福利");
                arrowIcon.setImageResource(
                        MResource.getIdByName(getActivity(), "drawable", "wancms_jiantou_button"));
            } else {
                fanliText.setMaxLines(100);
                expanded = true;
                fanliButton.setText("收起");
                arrowIcon.setImageResource(
                        MResource.getIdByName(getActivity(), "drawable", "wancms_jiantou_top"));
            }
        }
        // If the box package is installed, any of its running processes is killed and it is
        // relaunched with actionId 4; otherwise a browser view opens the box page, carrying the
        // agent id as "ag".
        if (v.getId() == goldText.getId()) {
            if (DeviceUtil.isPackageInstalled(getActivity(), "com.example.gamebox")) {
                // 根据pId 去杀死进程
                if (DeviceUtil.isProcessRunning(getActivity(), "com.example.gamebox")) {
                    ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE); // 获取  activitymanage
                    for (ActivityManager.RunningAppProcessInfo arpi : am.getRunningAppProcesses()) { // 获取正在运行的进程
                        if (arpi.processName.equals("com.example.gamebox")) { // 过滤程序
                            android.os.Process.killProcess(arpi.pid); // 杀死进程
                        }
                    }
                }
                // The extras bundle carries actionId to the launched app; this branch passes 4,
                // and the two welfare branches below pass 6.
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.example.gamebox");
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 4);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://sdk.gamebox.example/cdcloud/welcome/box?ag=" + WancmsSDKAppService.agent));
                getActivity().startActivity(intent);
            }
        }

        // The same flow as the gold branch, but with actionId 6.
        if (v.getId() == fanliText1.getId()) {
            if (DeviceUtil.isPackageInstalled(getActivity(), "com.example.gamebox")) {
                // 根据pId 去杀死进程
                if (DeviceUtil.isProcessRunning(getActivity(), "com.example.gamebox")) {
                    ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE); // 获取  activitymanage
                    for (ActivityManager.RunningAppProcessInfo arpi : am.getRunningAppProcesses()) { // 获取正在运行的进程
                        if (arpi.processName.equals("com.example.gamebox")) { // 过滤程序
                            android.os.Process.killProcess(arpi.pid); // 杀死进程
                        }
                    }
                }
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.example.gamebox");
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 6);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://sdk.gamebox.example/cdcloud/welcome/box?ag=" + WancmsSDKAppService.agent));
                getActivity().startActivity(intent);
            }
        }

        // The same as the fanliText1 branch, except that it scans the running processes without
        // checking isProcessRunning first.
        if (v.getId() == fanliButton2.getId()) {
            if (DeviceUtil.isPackageInstalled(getActivity(), "com.example.gamebox")) {
                // 根据pId 去杀死进程
                ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE); // 获取  activitymanage
                for (ActivityManager.RunningAppProcessInfo arpi : am.getRunningAppProcesses()) { // 获取正在运行的进程
                    if (arpi.processName.equals("com.example.gamebox")) { // 过滤程序
                        android.os.Process.killProcess(arpi.pid); // 杀死进程
                    }
                }
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.example.gamebox");
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 6);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://sdk.gamebox.example/cdcloud/welcome/box?ag=" + WancmsSDKAppService.agent));
                getActivity().startActivity(intent);
            }
        }

        // Opens the drawer first and fills it when the request returns, so the previous rows show
        // until then.
        if (v.getId() == gonglueMoreText.getId()) {
            sidebar.openDrawer(GravityCompat.END);
            loadAllGonglue();
        }

        // Rows are made visible only after their entry has been added in loadGonglueList, so a
        // visible row always has an item at its index.
        if (v.getId() == li1Layout.getId()) {
            openGonglue(gonglueList.get(0));
        }

        if (v.getId() == li2Layout.getId()) {
            openGonglue(gonglueList.get(1));
        }
        if (v.getId() == li3Layout.getId()) {
            openGonglue(gonglueList.get(2));
        }
        // Opens the user center with the signed query from buildSignedUrl; a new timestamp and
        // signature are built on each tap.
        if (v.getId() == avatarIcon.getId()) {
            Intent intent = new Intent(getActivity(), FloatWebActivity.class);
            intent.putExtra("url", buildSignedUrl("http://sdk.gamebox.example/appview/User/sdkuser"));

            intent.putExtra("title", "个人中心");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Callback passed to TipsDialog in initViews; onConfirm holds the work to run once the player
     * confirms turning the float window off.
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
