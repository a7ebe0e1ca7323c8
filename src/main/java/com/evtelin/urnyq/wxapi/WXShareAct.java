/*
 * An empty activity that adds nothing to Activity.
 */
package com.evtelin.urnyq.wxapi;

import android.app.Activity;

public class WXShareAct extends Activity{
}
