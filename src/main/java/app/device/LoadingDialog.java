/*
 * Shows one modal loading dialog at a time, with a spinning image and a message, all held in
 * static fields. show closes any earlier dialog, builds a new one with create, sets the text,
 * starts the rotation and shows the dialog. dismiss stops the animation and clears the dialog
 * reference. Because the views are static, create must run before messageView or spinner is used.
 */
package app.device;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.wancms.sdk.util.MResource;

/**
 * 加载动画弹窗
 * */
public class LoadingDialog {

    public static View dialogView;
    public static Dialog dialog;
    public static ImageView spinner;
    public static TextView messageView;

    public static void dismiss() {
        // The null and isShowing checks make repeated calls do nothing. Only dialog is cleared, so
        // spinner, dialogView and messageView still point at the last dialog's views.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            spinner.clearAnimation();
            dialog = null;
        }
    }

    public static void create(Context context) {
        // The style, layout and view ids are looked up by name through MResource at runtime rather
        // than taken from generated constants.
        int styleId = MResource.getIdByName(context, "style", "customDialog");
        dialog = new Dialog(context, styleId);
        int layoutId = MResource.getIdByName(context, "layout", "wancms_pd");
        dialogView = LayoutInflater.from(context).inflate(layoutId, null);
        int id = MResource.getIdByName(context, "id", "iv_circle");
        spinner = (ImageView) dialogView.findViewById(id);
        // Neither the back key nor a touch outside closes the dialog, so it stays up until dismiss
        // is called.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        int msgId = MResource.getIdByName(context, "id", "tv_msg");
        messageView = (TextView) dialogView.findViewById(msgId);
        dialog.setContentView(dialogView);
    }

    public static void show(Context context, String message) {
        // A dialog still up is closed first: the new one takes its place in the static fields.
        dismiss();
        create(context);
        messageView.setText(message);
        if (dialog != null && !dialog.isShowing()) {
            spinner.startAnimation(createRotateAnimation());
            dialog.show();
        }
    }

    public static boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public static Animation createRotateAnimation() {
        float from = 0;
        // Each cycle turns 355 degrees in 888 ms, about 6.4 degrees per 16 ms frame. The restart
        // from 355 back to 0 is a 5-degree step, so it looks like one more frame of motion instead
        // of a pause at 360.
        float to = 360 - 5;
        RotateAnimation rotate = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(888);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setStartOffset(0);
        rotate.setRepeatMode(Animation.RESTART);
        return rotate;
    }
}
