/*
 * Shows an announcement as a full-width dialog that the user cannot dismiss by touching outside or
 * pressing back. Layout, style and view ids are looked up by name through MResource. onCreate sets
 * the style; onCreateView reads the "content" argument, sizes and locks the window, then calls
 * initViews and disableBackKey; onStart repeats the sizing. The close button only forwards to the
 * listener set through setListener, and the fragment does not dismiss itself here.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.wancms.sdk.util.MResource;

/**
 * 系统公告界面
 */
public class AnnouncementDialogFragment extends DialogFragment {

    /**
     * Filled from the "content" argument in onCreateView and shown by initViews.
     */
    public String content;

    public TextView contentText;

    public ImageView closeButton;

    /**
     * context
     */
    public Context context;

    /**
     * Receives onClose when the close button is tapped, so it must be set before that tap.
     */
    public CloseListener listener;

    public View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style takes effect only when set before the dialog is created.
        int styleId = MResource.getIdByName(getActivity(), "style", "MyDialog");
        setStyle(STYLE_NO_TITLE, styleId);  // 无标题风格
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        int contentViewID = MResource.getIdByName(context, "layout", "wancms_announcement");

        rootView = inflater.inflate(contentViewID, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle args = getArguments();
        if (args != null) {
            content = args.getString("content");
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width becomes the screen width in pixels, for example 1080 on a display 1080 pixels
        // wide, while the height keeps the window's current height attribute.
        getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
        // Color 0 is fully transparent, so only the inflated layout's own background is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);  // 禁止外部取消
        dialog.setCancelable(false);  // 禁止内部取消
        // initViews relies on rootView and context, which are assigned above.
        initViews();
        disableBackKey();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The same sizing is applied again each time the fragment starts.
        getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    public final void initViews() {
        int contentTextID = MResource.getIdByName(context, "id", "dialog_tv_text");
        contentText = (TextView) rootView.findViewById(contentTextID);
        contentText.setText("" + content);


        int closeButtonID = MResource.getIdByName(context, "id", "wancms_dialog_close");
        closeButton = (ImageView) rootView.findViewById(closeButtonID);
        closeButton.setOnClickListener(new CloseClickListener());
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    public final void disableBackKey() {
        // getDialog() returns null when the fragment is not shown as a dialog, and then no key
        // listener is installed.
        if (getDialog() == null) {
            return;
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key so it never reaches the dialog; every
                    // other key returns false and is handled normally.
                    return true;
                }
                return false;
            }
        });
    }

    public interface CloseListener {
        void onClose();
    }

    /**
     * 关闭按钮事件处理
     */
    public class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            listener.onClose();
        }
    }
}
