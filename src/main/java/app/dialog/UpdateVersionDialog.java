/*
 * An update prompt whose sure button opens downloadUrl through an ACTION_VIEW intent started from
 * the given FragmentActivity. Clicking the button does not close the dialog, and the layout and
 * ids are looked up by name through MResource.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.wancms.sdk.util.MResource;

public class UpdateVersionDialog extends AlertDialog {
	
	private TextView sureButton;
	private String downloadUrl;
	private FragmentActivity activity;
	
	public UpdateVersionDialog(FragmentActivity activity,String downloadUrl) {
		super(activity, MResource.getIdByName(activity, "style", "customDialog"));
		this.downloadUrl=downloadUrl;
		this.activity=activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(MResource.getIdByName(getContext(), "layout", "wancms_up_version"));
		getWindow().getAttributes();
		initSureButton();
		
	}
	
	private void initSureButton() {
		sureButton = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "sure"));
		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();        
		        intent.setAction("android.intent.action.VIEW");    
		        // The URI scheme decides which installed app, if any, receives the view intent. If
		        // no app can handle it, startActivity throws.
		        Uri content_url = Uri.parse(downloadUrl);   
		        intent.setData(content_url);
		        // NEW_TASK lets the viewer open in its own task, apart from the game's.
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        activity.startActivity(intent);
			}
		});
	}

}
