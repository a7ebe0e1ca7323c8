/*
 * Shows the share_list_act screen with a fixed title and closes it when the return area is tapped.
 * It registers itself in UrunApp's activity list while alive, so exit() there can finish it.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.urnyq.R;

public class ShareList extends Activity implements  View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here and removing in onDestroy means the shared list holds this screen only
		// while it exists.
		UrunApp.getInstance().addActivity(this);
		setContentView(R.layout.share_list_act);
		
		TextView title = (TextView)findViewById(R.id.tv_newlist_title);
		title.setText("转发");
		
		LinearLayout newreturn = (LinearLayout)findViewById(R.id.ll_newlist_return);
		newreturn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the return layout has this listener, so any click that reaches here closes the
		// screen.
		finish();
	}

	
	@Override
	protected void onDestroy() {
		UrunApp.getInstance().removeActivitty(this);
		super.onDestroy();
	}
}
