/*
 * Abstract fragment base whose subclasses must implement a name-taking show and motifyHotWord.
 */
package activity;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment{
	public abstract void show(String name);
	public abstract void motifyHotWord();
}
