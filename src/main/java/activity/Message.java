/*
 * Shows the 我的消息 screen by inflating message_act, with no other behavior.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;

import com.evtelin.urnyq.R;

/**
 * 我的消息
 * 
 */
public class Message extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_act);
    }

}
