/*
 * Checks the city list screen and the picker against what the app stores in its urun database. The
 * grid shows one cell per saved city plus a last cell for adding one, so adding a second city
 * makes the count 3 and the add cell moves from position 1 to 2.
 */
package activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evtelin.urnyq.R;

import core.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** City management and the city picker. */
public class CityTest extends AppTest {

	String cities() {
		// Reads the saved city names straight from the database; the expected form is the list's
		// text, as in [合肥, 宿州].
		return new DBHelper(RuntimeEnvironment.getApplication(), "urun").query("select city_name from citylist").toString();
	}

	View cell(int position, int id) {
		return ((ViewGroup) ((GridView) phone.find("city_management_gv")).getChildAt(position)).findViewById(id);
	}

	@Test
	public void addRefuseDuplicateAndSwitch() {
		main();
		phone.tap("city");
		assertEquals("当前", text("city_manage_item_state"));
		// Only Hefei is saved, so position 1 is the add cell.
		phone.tap("city_management_gv", 1);
		assertFront(City.class);
		phone.tap("宿州");
		assertFront(CityManagement.class);
		assertEquals("[合肥, 宿州]", cities());
		assertEquals(3, ((GridView) phone.find("city_management_gv")).getCount());
		phone.tap("city_management_gv", 2);
		// A city already saved is refused with a toast and the picker stays open.
		phone.tap("合肥");
		assertEquals("合肥已经在城市管理列表中", toast());
		assertFront(City.class);
		phone.back();
		// Tapping a saved city's cell switches the main screen to it.
		phone.tap("city_management_gv", 1);
		assertFront(MainActivity.class);
		assertEquals("宿州", text("city"));
	}

	@Test
	public void editModeDeletes() {
		main();
		phone.tap("city");
		phone.tap("city_management_gv", 1);
		phone.tap("宿州");
		// tv_exit here turns on edit mode, which shows a delete button in each city cell.
		phone.tap("tv_exit");
		assertEquals(View.VISIBLE, cell(1, R.id.del_city_tv).getVisibility());
		phone.tap(cell(1, R.id.del_city_tv));
		assertEquals("[合肥]", cities());
		assertEquals(1, ((GridView) phone.find("city_management_gv")).getCount());
		phone.tap("ll_newlist_return");
		assertFront(MainActivity.class);
	}

	@Test
	public void pickerOnItsOwnOpensMainScreen() {
		// With from set to launcher, picking a city opens the main screen for it instead of going
		// back to a list.
		phone("合肥", true).launch(new Intent(RuntimeEnvironment.getApplication(), City.class).putExtra("from", "launcher"));
		phone.tap("安庆");
		assertFront(MainActivity.class);
		assertEquals("安庆", text("city"));
	}
}
