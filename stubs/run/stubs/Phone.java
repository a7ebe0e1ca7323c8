// The phone stand-in: Android hosts the app; here Robolectric does. It starts the server
// replacement, points the app at it, places the phone (location, network), keeps the activity
// stack as Android does, and turns plain commands into touches and keys. `bash stubs/phone` starts it.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import http.ApiConfig;
import http.BaseHttp;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class Phone {
	/** The phone's geocoding service: every place resolves to the city the phone is in. */
	@Implements(Geocoder.class)
	public static class Geocoding {
		static String city;

		@Implementation
		protected static boolean isPresent() {
			// Always true here, whereas Android's Geocoder reports whether a geocoding backend is
			// present.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			if (city == null)
				return Collections.emptyList();
			Address a = new Address(Locale.CHINA);
			a.setLocality(city + "市");
			a.setLatitude(latitude);
			a.setLongitude(longitude);
			return Collections.singletonList(a);
		}
	}

	/** One activity on the stack, with the request code it was started for (-1: none). */
	static class Task {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		boolean stopped;

		Task(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	public static void main(String[] args) {
		System.setProperty("phone.args", String.join("\n", args));
		org.junit.runner.Result r = JUnitCore.runClasses(Start.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** The phone switched on, under Robolectric: the arguments of main, then commands from stdin. */
	@RunWith(RobolectricTestRunner.class)
	@Config(shadows = Geocoding.class, qualifiers = "w360dp-h740dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Start {
		@Test
		public void run() throws Exception {
			Phone.run();
		}
	}

	static void run() throws Exception {
		String[] args = System.getProperty("phone.args", "").split("\n");
		String city = "合肥";
		boolean fix = true, network = true, newer = false;
		String launch = "activity.LoadingAct";
		for (String a : args) {
			if (a.equals("--no-fix"))
				fix = false;
			else if (a.equals("--no-network"))
				network = false;
			else if (a.equals("--newer-version"))
				newer = true;
			else if (a.contains("."))
				launch = a;
			else if (!a.isEmpty())
				city = a;
		}
		Phone phone = new Phone(fix ? city : null, network);
		if (newer)
			phone.server.setVersion(2, "1.1");
		try {
			phone.launch(Class.forName(launch).asSubclass(Activity.class));
		} catch (RuntimeException e) {
			crash(e);
		}
		phone.cli(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	/** An exception on the main thread goes to the thread's handler, as on a phone. */
	static void crash(RuntimeException e) {
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
	}

	public final Server server;
	public final List<Task> stack = new ArrayList<>();
	/** What the app asked of other apps (installer, WeChat's timeline ...). */
	public final List<Intent> outside = new ArrayList<>();
	final Set<Thread> before;
	Activity last;
	final android.app.Application app = RuntimeEnvironment.getApplication();

	/** A phone in city (null: no location fix), with or without a network. */
	public Phone(String city, boolean network) {
		server = Server.start();
		BaseHttp.URL = BaseHttp.USERURL = ApiConfig.updateUrl = server.base();
		Network.route(server);
		Geocoding.city = city;
		if (city != null) {
			Location l = new Location(LocationManager.NETWORK_PROVIDER);
			// Every city gets these same coordinates; only the geocoder's answer names the city.
			l.setLatitude(31.82);
			l.setLongitude(117.23);
			l.setTime(System.currentTimeMillis());
			LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
			shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
		}
		if (!network)
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(null);
		before = Thread.getAllStackTraces().keySet();
	}

	/** Starts an activity as the launcher does, and lets it settle. */
	public Activity launch(Class<? extends Activity> c) {
		return launch(new Intent(app, c));
	}

	public Activity launch(Intent intent) {
		push(intent, -1);
		settle();
		return front();
	}

	public Activity front() {
		return ended() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The app's process was killed, or its last activity has gone. */
	public boolean ended() {
		return ShadowProcess.wasKilled(android.os.Process.myPid()) || stack.isEmpty();
	}

	void push(Intent intent, int requestCode) {
		Class<? extends Activity> c;
		try {
			c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (Exception e) {
			// An intent for a class not in this JVM is only recorded; Android would hand it to
			// another app or throw ActivityNotFoundException.
			System.out.println("-> " + intent + " " + intent.getExtras() + " (no such app on this phone)");
			outside.add(intent);
			return;
		}
		Activity top = front();
		// Only single-top reuse is modelled; other launch modes and flags such as
		// FLAG_ACTIVITY_CLEAR_TOP, which Android honours, are ignored, and a new activity is
		// always pushed.
		if (top != null && top.getClass() == c && singleTop(intent, top)) {
			stack.get(stack.size() - 1).controller.newIntent(intent);
			return;
		}
		Task below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.stopped)
			below.controller.pause();
		stack.add(new Task(Robolectric.buildActivity(c, intent).setup(), requestCode));
		last = front();
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	boolean singleTop(Intent intent, Activity top) {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
			return true;
		try {
			return top.getPackageManager().getActivityInfo(top.getComponentName(), 0).launchMode
					== ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (Exception e) {
			return false;
		}
	}

	/** Takes the activities started and finished since the last look; true if any. */
	boolean shuffle() {
		boolean changed = false;
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			// every start is logged twice, once with its request code
			IntentForResult r = last == null ? null : shadowOf(last).getNextStartedActivityForResult();
			push(next, r == null ? -1 : r.requestCode);
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Task t = stack.get(i);
			Activity a = t.controller.get();
			if (!a.isFinishing())
				continue;
			changed = true;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			if (wasTop && !t.stopped)
				t.controller.pause();
			if (wasTop && !stack.isEmpty()) {
				Task below = stack.get(stack.size() - 1);
				if (t.requestCode >= 0)
					shadowOf(below.controller.get()).callOnActivityResult(t.requestCode,
							shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				if (!below.controller.get().isFinishing()) {
					below.controller.restart().resume();
					below.stopped = false;
				}
			}
			if (!t.stopped)
				t.controller.stop();
			t.controller.destroy();
		}
		return changed;
	}

	/** Lets time pass until the app is quiet: main looper idle, its threads done, no activity moving. */
	public void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		int quiet = 0;
		for (int step = 0; step < 600 && quiet < 3 && !ended(); step++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			long before = 0, after = 0;
			for (View root : roots())
				before += place(root, false);
			main.idleFor(Duration.ofMillis(100));
			for (View root : roots())
				after += place(root, true);
			boolean busy = shuffle() || appThreads() || before != after || appMessageDue();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/** Lets seconds pass, as a user who waits: delayed posts run. */
	public void pass(int seconds) {
		for (int i = 0; i < seconds * 10; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
	}

	/** A message to one of the app's own handlers due within five seconds: a user waits for it (a splash screen). */
	boolean appMessageDue() {
		android.os.MessageQueue queue = Looper.getMainLooper().getQueue();
		long horizon = SystemClock.uptimeMillis() + 5000;
		synchronized (queue) {
			for (android.os.Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null;
					m = ReflectionHelpers.getField(m, "next"))
				if (m.getWhen() <= horizon && m.getTarget() != null
						&& !m.getTarget().getClass().getName().startsWith("android."))
					return true;
		}
		return false;
	}

	boolean appThreads() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && !t.isDaemon() && !before.contains(t) && t.getState() != Thread.State.WAITING
					&& t.getName().startsWith("Thread-"))
				return true;
		return false;
	}

	/**
	 * Where the views are; with animate, first runs the animations Robolectric's missing draw pass
	 * would run.
	 */
	static long place(View v, boolean animate) {
		if (animate)
			v.computeScroll();
		long sum = v.getLeft() + 7L * v.getScrollX() + 13L * v.getScrollY();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sum = sum * 31 + place(((ViewGroup) v).getChildAt(i), animate);
		return sum;
	}

	public PopupWindow popup() {
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** The windows on screen, front first. */
	List<View> roots() {
		List<View> r = new ArrayList<>();
		if (ended())
			return r;
		if (popup() != null)
			r.add(popup().getContentView().getRootView());
		if (dialog() != null)
			r.add(dialog().getWindow().getDecorView());
		if (front() != null)
			r.add(front().getWindow().getDecorView());
		return r;
	}

	/** The view with that id name, else the one showing that text, in the front-most window that has one. */
	public View find(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0)
			id = app.getResources().getIdentifier(idName, "id", "android");
		for (View root : roots()) {
			View v = id == 0 ? withText(root, idName) : root.findViewById(id);
			if (v != null && v.isShown())
				return v;
		}
		throw new IllegalArgumentException("no view " + idName + " on screen");
	}

	static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown())
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A touch, down and up, on the view (or on the row at position of a list or grid). */
	public void tap(String idName, int position) {
		View v = find(idName);
		if (position >= 0) {
			AdapterView<?> list = (AdapterView<?>) v;
			list.setSelection(position);
			settle();
			v = list.getChildAt(position - list.getFirstVisiblePosition());
			if (v == null)
				throw new IllegalArgumentException("no row " + position + " in " + idName);
		}
		tap(v);
	}

	public void tap(View v) {
		int[] p = center(v);
		touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(v, MotionEvent.ACTION_UP, p[0], p[1]);
		settle();
	}

	public void tap(String idName) {
		tap(idName, -1);
	}

	/** Focuses the field, as a finger would, and types the text into it. */
	public void type(String idName, String text) {
		TextView v = (TextView) find(idName);
		v.requestFocus();
		v.setText(text);
		settle();
	}

	/** A finger drawn across the view: down (pull to refresh), left or right (to the next page). */
	public void swipe(String idName, String direction) {
		View v = find(idName);
		int[] c = center(v);
		int dx = 0, dy = 0;
		if (direction.equals("down"))
			dy = v.getHeight() * 4 / 5;
		else
			dx = (direction.equals("left") ? -1 : 1) * v.getWidth() * 3 / 5;
		int x = c[0] - dx / 2, y = direction.equals("down") ? c[1] - v.getHeight() * 2 / 5 : c[1];
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++)
			touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
		settle();
	}

	/** The middle of the part of the view that is on screen. */
	int[] center(View v) {
		android.graphics.Rect r = new android.graphics.Rect();
		v.getGlobalVisibleRect(r);
		return new int[] { r.centerX(), r.centerY() };
	}

	long downTime;

	void touch(View v, int action, int x, int y) {
		if (action == MotionEvent.ACTION_DOWN)
			downTime = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		View root = v.getRootView();
		if (front() != null && root == front().getWindow().getDecorView())
			front().dispatchTouchEvent(e);
		else
			root.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** The back key, to the front-most window. */
	public void back() {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		if (popup() != null)
			popup().dismiss();
		else if (dialog() != null) {
			dialog().dispatchKeyEvent(down);
			dialog().dispatchKeyEvent(up);
		} else {
			front().dispatchKeyEvent(down);
			front().dispatchKeyEvent(up);
		}
		settle();
	}

	/** Presses the open dialog's button that reads text. */
	public void press(String text) {
		AlertDialog d = (AlertDialog) dialog();
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
				AlertDialog.BUTTON_NEUTRAL }) {
			Button b = d.getButton(which);
			if (b != null && b.isShown() && text.contentEquals(b.getText())) {
				b.performClick();
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("no button " + text);
	}

	/** The front activity, the views on screen (id name, class, text), the last toast, dialog and pop-up. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		sb.append("== ").append(front() == null ? "(the app has ended)" : front().getClass().getName())
				.append('\n');
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			if (front() == null || roots.get(i) != front().getWindow().getDecorView())
				sb.append(popup() != null && roots.get(i) == popup().getContentView().getRootView() ? "-- pop-up\n"
						: "-- dialog\n");
			print(roots.get(i), sb, 1, "");
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		return sb.toString();
	}

	void print(View v, StringBuilder sb, int depth, String pos) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect()))
			return;
		String id = v.getId() >>> 24 == 0x7f ? name(v.getId()) : null;
		String text = v instanceof TextView ? ((TextView) v).getText().toString().replace("\n", "\\n") : null;
		boolean line = id != null || text != null && !text.isEmpty() || !pos.isEmpty();
		if (line) {
			sb.append("  ".repeat(depth)).append(pos).append(id == null ? "-" : id).append(' ')
					.append(v.getClass().getSimpleName());
			if (text != null)
				sb.append(" \"").append(text).append('"');
			if (!v.isEnabled())
				sb.append(" (disabled)");
			sb.append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				print(g.getChildAt(i), sb, line ? depth + 1 : depth, v instanceof AbsListView
						? "[" + (((AbsListView) v).getFirstVisiblePosition() + i) + "] " : "");
		}
	}

	String name(int id) {
		try {
			return app.getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return null;
		}
	}

	/** Saves a picture of the screen. */
	public void shot(String file) throws Exception {
		View root = front().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		root.draw(c);
		List<View> roots = roots();
		for (int i = roots.size() - 2; i >= 0; i--) {
			View w = roots.get(i);
			c.save();
			c.translate((root.getWidth() - w.getWidth()) / 2f, (root.getHeight() - w.getHeight()) / 2f);
			w.draw(c);
			c.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Reads commands, one a line, and prints the screen after each. */
	void cli(BufferedReader in) throws Exception {
		System.out.print(screen());
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+", 3);
			if (w[0].isEmpty())
				continue;
			System.out.println("> " + line.trim());
			try {
				switch (w[0]) {
				case "tap":
					tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : -1);
					break;
				case "type":
					type(w[1], w.length > 2 ? w[2] : "");
					break;
				case "swipe":
					swipe(w[1], w[2]);
					break;
				case "launch":
					launch(Class.forName(w[1]).asSubclass(Activity.class));
					break;
				case "back":
					back();
					break;
				case "press":
					press(line.trim().substring(6).trim());
					break;
				case "wait":
					pass(6);
					break;
				case "screen":
					settle();
					break;
				case "shot":
					shot(w[1]);
					System.out.println("saved " + w[1]);
					break;
				case "quit":
					server.stop();
					return;
				default:
					System.out.println("commands: tap <id> [position], type <id> <text>, swipe <id> down|left|right,"
							+ " launch <activity class>, back, press <button text>, wait, screen, shot <file.png>, quit");
				}
			} catch (IllegalArgumentException | IndexOutOfBoundsException | ClassCastException
					| ClassNotFoundException e) {
				System.out.println("? " + e.getMessage());
			} catch (RuntimeException e) {
				crash(e);
			}
			System.out.print(screen());
			if (front() == null)
				return;
		}
	}
}
