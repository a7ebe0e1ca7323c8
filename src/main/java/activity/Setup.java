/*
 * Shows the setup_act layout and does nothing more, with no state, listeners or input handling.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;

import com.evtelin.urnyq.R;

public class Setup extends Activity {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_act);	
		
	}
	

	
}
