/*
 * A dialog whose views are looked up by resource name through MResource when onCreate runs. Its
 * fields stay null until then, which happens on the first show(). Clicks on the two text views go
 * to the InputListener, which must be set first. The dialog does not dismiss itself; the listener
 * decides that.
 */
package app.login;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.wancms.sdk.util.MResource;

/**
 * 实名认证输入框：姓名、身份证号，确定 / 取消交给 InputListener。
 */
public class InputDialog extends AlertDialog implements View.OnClickListener {

    public Context context;
    public EditText nameEdit;
    public EditText idEdit;
    public TextView sureText;
    public TextView cancelText;
    public InputListener inputListener;

    public InputDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by name at runtime, so the named resources must be
        // present in the app.
        setContentView(MResource.getIdByName(context, "layout", "dialog_input"));
        nameEdit = (EditText) findViewById(MResource.getIdByName(context, "id", "input_name"));
        idEdit = (EditText) findViewById(MResource.getIdByName(context, "id", "input_id_card"));
        sureText = (TextView) findViewById(MResource.getIdByName(context, "id", "input_sure"));
        cancelText = (TextView) findViewById(MResource.getIdByName(context, "id", "input_cancel"));
        sureText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * 弹出键盘；可在任意线程调用（MainFragment 从 Timer 里调用）。
     */
    public void showKeyboard() {
        // post() runs the code on the view's UI thread, which lets a caller on any thread use this
        // method. nameEdit is set only in onCreate, so this throws if the dialog has not been
        // shown yet.
        nameEdit.post(new Runnable() {
            @Override
            public void run() {
                nameEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. A click with no listener set throws NullPointerException.
        if (v.getId() == sureText.getId()) {
            // The text goes out exactly as typed, untrimmed and unchecked, so the listener must
            // check for empty input.
            inputListener.onConfirm(nameEdit.getText().toString(), idEdit.getText().toString());
        }
        if (v.getId() == cancelText.getId()) {
            inputListener.onCancel();
        }
    }

    public interface InputListener {
        void onConfirm(String name, String id);

        void onCancel();
    }
}
