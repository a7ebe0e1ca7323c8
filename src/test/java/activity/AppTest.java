/*
 * Base of every screen test, run by Robolectric on a fixed screen size with native graphics and
 * shadowed geocoding. phone(...) creates a Phone that each helper then uses, and stop shuts that
 * phone's server after every test.
 */
package activity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.evtelin.urnyq.R;
import android.widget.TextView;

import http.BaseHttp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;

/** The app on the phone stand-in, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Geocoding.class, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	Phone phone;

	Phone phone(String city, boolean network) {
		// Replaces the field, so helpers and stop always refer to the phone made last.
		return phone = new Phone(city, network);
	}

	/** The main screen for 合肥, started as the launcher does. */
	Phone main() {
		phone("合肥", true).launch(LoadingAct.class);
		return phone;
	}

	String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the server answers the app, asked directly. */
	static JSONObject ask(String api, String... params) throws Exception {
		Bundle b = new Bundle();
		// Arguments go in name and value pairs; an odd count throws on the missing value.
		for (int i = 0; i < params.length; i += 2)
			b.putString(params[i], params[i + 1]);
		return BaseHttp.httpGet(BaseHttp.build_api(BaseHttp.URL + api, b));
	}

	Home home() {
		// Valid only while MainActivity is in front.
		return (Home) ((MainActivity) phone.front()).getSupportFragmentManager().findFragmentById(R.id.fragment_home);
	}

	void assertFront(Class<?> c) {
		assertEquals(c, phone.front().getClass());
	}

	@After
	public void stop() {
		// A test may end before creating a phone.
		if (phone != null)
			phone.server.stop();
	}
}
