/*
 * A confirm dialog whose layout, style and view ids are looked up by name through MResource. The
 * sure button calls the given MainFragment.ConfirmListener and then closes the dialog. The cancel
 * button only closes it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wancms.sdk.util.MResource;

public class TipsDialog extends AlertDialog {
	
	private TextView sureButton;
	private TextView cancelButton;
	private MainFragment.ConfirmListener confirmListener;
	
	public TipsDialog(Context context,MainFragment.ConfirmListener listener) {
		// The dialog style is found by its resource name at run time.
		super(context, MResource.getIdByName(context, "style", "customDialog"));
		this.confirmListener=listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(MResource.getIdByName(getContext(), "layout", "tips_dialog"));
		getWindow().getAttributes();
		initViews();
	}
	
	private void initViews() {
		cancelButton = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "cancle"));
		sureButton = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "sure"));
		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onConfirm runs before dismiss. The listener passed to the constructor must not
				// be null, or this click throws.
				confirmListener.onConfirm();
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
