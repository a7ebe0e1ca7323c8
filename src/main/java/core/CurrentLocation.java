/*
 * A worker thread checks connectivity, takes the newest last-known fix from the enabled providers,
 * reverse-geocodes it to a locality and posts the outcome through the given handler. Because of
 * the handler, the result is handled on the handler's own thread rather than on the worker.
 */
package core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Locale;

/**
 * Finds the city the phone is in and sends the handler a message with arg1 = 1 and the data
 * "contry" (the city's name without 市) and "error". On failure "contry" is "error" and "error" is
 * 167 when the place can't be found, 63 when there is no network.
 */
public class CurrentLocation {
	/**
	 * Sent as "error" on success; the other two codes mark the failures.
	 */
	public static final int LOCATED = 161;
	public static final int NOT_FOUND = 167;
	public static final int NO_NETWORK = 63;

	private final Context context;
	private final Handler handler;

	public CurrentLocation(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void getContry() {
		new Thread() {
			@Override
			public void run() {
				String contry = "error";
				int error = NOT_FOUND;
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				// Without an active, connected network, NO_NETWORK is reported and no location
				// lookup is tried.
				if (info == null || !info.isConnected()) {
					error = NO_NETWORK;
				} else {
					String city = findCity();
					if (city != null) {
						contry = city;
						error = LOCATED;
					}
				}
				Bundle data = new Bundle();
				data.putString("contry", contry);
				data.putInt("error", error);
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private String findCity() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String provider : lm.getProviders(true)) {
			Location last = lm.getLastKnownLocation(provider);
			// Compares fixes by time, so the newest one across all enabled providers wins.
			if (last != null && (location == null || last.getTime() > location.getTime())) {
				location = last;
			}
		}
		// No stored fix, or no geocoder on the device, ends as NOT_FOUND.
		if (location == null || !Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty() || addresses.get(0).getLocality() == null) {
				return null;
			}
			String city = addresses.get(0).getLocality();
			// Drops a trailing 市, for example "广州市" becomes "广州"; a name without it is returned as
			// is.
			return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
		} catch (Exception e) {
			return null;
		}
	}
}
