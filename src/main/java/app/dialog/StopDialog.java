/*
 * Shows a dialog whose content is the stop_dialog layout, looked up by name through MResource and
 * inflated in onCreate; no listeners are set, so dismissal and input follow AlertDialog defaults.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.wancms.sdk.util.MResource;

/**
 * 暂停界面
 */

public class StopDialog extends AlertDialog {
    public View view;
    public Context context;

    public StopDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(context).inflate(
                MResource.getIdByName(context, "layout", "stop_dialog"), null);
        setContentView(view);
    }

}
