/*
 * Keeps a draggable floating ball with a small menu over the app, added directly to the
 * WindowManager. getInstance creates one shared instance, and its constructor stores the context,
 * builds the window parameters, adds the inflated layout and binds the listeners. Dragging moves
 * the window with the finger and, on release near a side, snaps it to that edge; taps open the
 * detail screen, close the menu or log out. The layout, window manager and parameters are static,
 * so showFloat, hideFloat and removeFloat act on the last window created. removeFloat also drops
 * the instance, so the next getInstance builds a new one.
 */
package app.floatwindow;

import app.device.DisplayUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.LogoutcallBack;
import com.wancms.sdk.domain.OnLogoutListener;
import com.wancms.sdk.ui.FloatDetailed;
import com.wancms.sdk.util.Logger;
import com.wancms.sdk.util.MResource;

public class FloatWindow {

    public static FloatWindow instance;
    public static RelativeLayout floatLayout;
    /**
     * These are static so the static show, hide and remove methods can reach the window without an
     * instance; each new FloatWindow overwrites them.
     */
    public static WindowManager windowManager;
    public static OnLogoutListener logoutListener;
    public static WindowManager.LayoutParams layoutParams;


    public ImageView floatIcon;
    public ImageView itemIcon;
    public LinearLayout menuLayout;
    public LinearLayout userLayout;
    public LinearLayout giftLayout;
    public LinearLayout serverLayout;
    public LinearLayout logoutLayout;
    /**
     * "LEFT", "RIGHT" or "other", recomputed on every touch event from the finger position;
     * ACTION_UP snaps the ball to the edge it names.
     */
    public String direction = "other";
    public boolean expanded = false;
    public int counter = 0;
    public ImageView fanliIcon;
    public ImageView fanli1Icon;
    /**
     * Starts true and is cleared by the first tap on the ball; while it is true, touches hide the
     * rebate icons and the x offset may include fanli1Icon's width.
     */
    public boolean menuOpen = true;
    /** Where the finger went down on the ball: lifted farther away, the touch was a drag. */
    public float downX, downY;
    public boolean enabled = true;
    public Context context;
    public LayoutInflater inflater;

    public void attachContext(Context context) {
        this.context = context;
        createWindow();
    }

    public FloatWindow(Context context) {
        attachContext(context);
    }

    /**
     * Only the first call creates the window; later contexts are ignored. If construction throws,
     * the error is logged, null is returned and the next call tries again.
     */
    public static synchronized FloatWindow getInstance(Context context) {
        try {
            if (instance == null) instance = new FloatWindow(context);
        } catch (Exception ex) {
            Log.e("失败", ex.getMessage());
        }
        return instance;
    }

    /**
     * 创建悬浮窗
     */
    public final void createWindow() {

        //获取WindowManager对象
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Log.e("FloatActivity", "mWindowManager--->" + windowManager);

        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Because the window is not focusable, key input stays with the activity underneath while
        // touches on the ball still reach it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;    //不需要获取焦点
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;   //调整悬浮窗的起始点（从左上角开始）
        // 悬浮窗悬浮的位置是相对于父布局的x,y
        layoutParams.x = 0;
        layoutParams.y = 0;

        //悬浮窗的宽高
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        floatLayout = (RelativeLayout) inflater.inflate(MResource.getIdByName(context, "layout", "wancms_float_layout"), null);
        // Adding the view shows it at once at the top-left corner; bindViews then finds the
        // children inside this same layout.
        windowManager.addView(floatLayout, layoutParams);
        bindViews();
    }

    public final void bindViews() {

        floatIcon = (ImageView) floatLayout.findViewById(MResource.getIdByName(context, "id", "iv_float"));
        menuLayout = (LinearLayout) floatLayout.findViewById(MResource.getIdByName(context, "id", "item_lay"));
        itemIcon = (ImageView) floatLayout.findViewById(MResource.getIdByName(context, "id", "float_item_id"));
        userLayout = (LinearLayout) floatLayout.findViewById(MResource.getIdByName(context, "id", "float_item_user_lay"));
        giftLayout = (LinearLayout) floatLayout.findViewById(MResource.getIdByName(context, "id", "float_item_gift_lay"));
        serverLayout = (LinearLayout) floatLayout.findViewById(MResource.getIdByName(context, "id", "float_item_server_lay"));
        logoutLayout = (LinearLayout) floatLayout.findViewById(MResource.getIdByName(context, "id", "float_item_logout_lay"));
        //返利提醒
        fanliIcon = (ImageView) floatLayout.findViewById(MResource.getIdByName(context, "id", "float_fanli"));
        fanliIcon.setVisibility(View.GONE);
        fanli1Icon = (ImageView) floatLayout.findViewById(MResource.getIdByName(context, "id", "float_fanli1"));
        //进行测量,不然获取不到控件的宽高
        int widthMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // With UNSPECIFIED specs each child takes its natural size; the touch handler uses these
        // measured sizes to centre the ball under the finger.
        floatLayout.measure(widthMS, heightMS);
        //根据手指actiondown，actionmove，actionup 的位移来具体处理方向，进行操作
        //通过手指滑动的方向，重新设置所有layoutParams的x,y值，不然无法实现方向改变
        floatIcon.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(11)
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                double dx, dy;
                // Every touch event, not only a move, repositions the window so the ball's centre
                // follows the raw screen point, shifted 25 px up.
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.alpha = 10.0f;
                if (fanli1Icon.getVisibility() == View.VISIBLE && menuOpen) {

                    // With fanli1Icon visible and menuOpen set, its width is also subtracted: a
                    // finger at x 500, a ball 100 wide and an icon 40 wide give x = 500 - 50 - 40
                    // = 410.
                    layoutParams.x = (int) event.getRawX() - floatIcon.getMeasuredWidth() / 2 - fanli1Icon.getMeasuredWidth();

                } else {
                    layoutParams.x = (int) event.getRawX() - floatIcon.getMeasuredWidth() / 2;
                }
                layoutParams.y = (int) event.getRawY() - floatIcon.getMeasuredHeight() / 2 - 25;
                windowManager.updateViewLayout(floatLayout, layoutParams); // 刷新显示
                // dx is the distance from the finger to the right edge of the screen.
                dx = DisplayUtils.getScreenWidth(context) - event.getRawX();
                dy = DisplayUtils.getScreenHeight(context) - event.getRawY();
                Logger.msg("dx=" + event.getRawX());
                Logger.msg("dy=" + dy);
                direction = "other";
                // The side is chosen in sixths of the width: on a 1080 px screen a finger within
                // 180 px of the right or left edge marks RIGHT or LEFT; anywhere between leaves
                // other.
                if (dx < DisplayUtils.getScreenWidth(context) / 6) {//屏幕右侧
                    direction = "RIGHT";
                }
                if (event.getRawX() < DisplayUtils.getScreenWidth(context) / 6) {//屏幕左侧
                    direction = "LEFT";
                }

                if (dx > DisplayUtils.getScreenWidth(context) / 2) {//屏幕左半侧
                    if (menuOpen) {
                        fanliIcon.setVisibility(View.GONE);
                        fanli1Icon.setVisibility(View.GONE);
                    }
                } else {
                    if (menuOpen) {
                        fanli1Icon.setVisibility(View.GONE);
                        fanliIcon.setVisibility(View.GONE);
                    }
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // imageview icon图片更新为按下状态
                        floatIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_fload"));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // imageview icon图片更新为松开状态
                        floatIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_fload"));
                        //贴边
                        if (direction.equals("LEFT")) {
                            // Snapping keeps the finger's height, hides the menu and switches to
                            // the edge image; with direction other, the ball stays where it was
                            // dropped.
                            layoutParams.x = -25;
                            layoutParams.y = (int) event.getRawY() - floatIcon.getMeasuredHeight() / 2 - 25;
                            menuLayout.setVisibility(View.GONE);
                            windowManager.updateViewLayout(floatLayout, layoutParams); // 刷新显示
                            floatIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_fload_left"));
                        } else if (direction.equals("RIGHT")) {
                            layoutParams.x = DisplayUtils.getScreenWidth(context);
                            layoutParams.y = (int) event.getRawY() - floatIcon.getMeasuredHeight() / 2 - 25;
                            menuLayout.setVisibility(View.GONE);
                            windowManager.updateViewLayout(floatLayout, layoutParams); // 刷新显示
                            floatIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_fload_right"));
                        }
                        // The ball moved with the finger, so the view would still see a click: a drag ends as a cancel.
                        if (Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                        break;
                }
                // Returning false passes each event on to the view's own handling, which raises
                // the click and long-click callbacks.
                return false;
            }
        });

        // One listener serves the ball and the menu entries; clickListener tells them apart by
        // view id.
        floatIcon.setOnClickListener(clickListener);
        itemIcon.setOnClickListener(clickListener);
        giftLayout.setOnClickListener(clickListener);
        serverLayout.setOnClickListener(clickListener);
        userLayout.setOnClickListener(clickListener);
        logoutLayout.setOnClickListener(clickListener);
        //监听长按的方法
        floatIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so it is never also delivered as a
                // click.
                return true;
            }
        });
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on the ball hides the menu and rebate icons, clears menuOpen and opens the
            // detail screen.
            if (v.getId() == floatIcon.getId()) {
                menuLayout.setVisibility(View.GONE);
                fanliIcon.setVisibility(View.GONE);
                fanli1Icon.setVisibility(View.GONE);
                menuOpen = false;
                startDetailActivity();
                floatIcon.setImageResource(MResource.getIdByName(context, "drawable", "wancms_fload"));
            } else if (v.getId() == itemIcon.getId()) {
                menuLayout.setVisibility(View.GONE);
            } else if (v.getId() == logoutLayout.getId()) {//退出登录
                // The listener is notified once and then dropped, so a second logout tap only
                // clears isLogin until a new listener is set.
                if (logoutListener != null) {
                    LogoutcallBack callBack = new LogoutcallBack();
                    callBack.username = WancmsSDKAppService.userInfo.username;
                    logoutListener.logoutSuccess(callBack);
                    logoutListener = null;
                }
                WancmsSDKAppService.isLogin = false;
            }
        }
    };

    /**
     * Show and hide only change visibility; the window stays added and the instance stays alive.
     */
    public static void showFloat(){
        if(floatLayout != null){
            floatLayout.setVisibility(View.VISIBLE);
        }
    }

    public static void hideFloat(){
        if(floatLayout != null){
            floatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 移除悬浮窗
     */
    public static void removeFloat() {

        // Clearing instance as well lets the next getInstance build and add a new window; a second
        // call does nothing because floatLayout is already null.
        if (floatLayout != null) {
            windowManager.removeView(floatLayout);
            floatLayout = null;
            instance = null;
        }
    }

    public void startDetailActivity() {
        Intent intent = new Intent(context, FloatDetailed.class);
        // 必须加
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
