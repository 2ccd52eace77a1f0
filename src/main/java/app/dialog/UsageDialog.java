/*
 * Shows a usage note, prefixed with a fixed label, in an alert dialog whose confirm button closes
 * it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wancms.sdk.util.MResource;

public class UsageDialog extends AlertDialog implements View.OnClickListener{

    public Context context;
    public String usageText;
    public View contentView;
    public TextView messageView;
    public TextView confirmView;

    public UsageDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is inflated by layout name and replaces the alert's default layout.
        contentView = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout","dialog_gift_get"),null);
        setContentView(contentView);
        bindViews();
    }
    public void bindViews(){
        messageView = findViewById(MResource.getIdByName(context,"id","dialog_text"));
        confirmView = findViewById(MResource.getIdByName(context,"id","dialog_sure"));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The text is read only once, here, so setUsageText must be called before the dialog is
        // first shown; a null text is appended as "null".
        messageView.setText("使用说明:"+usageText);
    }

    public void setUsageText(String usageText) {
        this.usageText = usageText;
    }

    @Override
    public void onClick(View view) {

    }

}
