// Stand-in for the Baidu Location SDK's LocationClient: fixes are the device's last known location (LocationManager), the city comes from Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;
	private BDLocation last;

	private final Runnable periodic = new Runnable() {
		@Override
		public void run() {
			if (started && option.scanSpan >= 1000) {
				locate();
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts; with a scan span of 1000 ms or more a fix follows every span until stop. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		if (option.scanSpan >= 1000) {
			main.postDelayed(periodic, option.scanSpan);
		}
	}

	public void stop() {
		started = false;
		main.removeCallbacks(periodic);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one fix now. Returns 0, or 1 when the client is not started. */
	public int requestLocation() {
		// Returns only 0 or 1 here; the Baidu SDK also returns 2 when no listener is registered
		// and 6 when requests come too often.
		if (!started) {
			return 1;
		}
		locate();
		return 0;
	}

	/** The last fix delivered, or null. */
	public BDLocation getLastKnownLocation() {
		return last;
	}

	/** The address lookup may block on the network, so it runs off the main thread; listeners are called on the main thread. */
	private void locate() {
		final boolean withAddress = "all".equals(option.addrType);
		new Thread("LocationClient") {
			@Override
			public void run() {
				// Reuses the device's last known location and never takes a new fix, unlike the
				// Baidu SDK, which locates through its own service.
				Location fix = lastKnownFix();
				String city = withAddress && fix != null ? cityOf(fix) : null;
				final BDLocation location = new BDLocation(city == null ? "" : city);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!started) {
							return;
						}
						last = location;
						for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
							l.onReceiveLocation(location);
						}
					}
				});
			}
		}.start();
	}

	private Location lastKnownFix() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : lm.getAllProviders()) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		return best;
	}

	private String cityOf(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> list = new Geocoder(context, Locale.getDefault())
					.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (list == null || list.isEmpty()) {
				return null;
			}
			Address a = list.get(0);
			// Chinese addresses keep the city in the locality; municipalities only in the admin area.
			return a.getLocality() != null ? a.getLocality() : a.getAdminArea();
		} catch (Exception e) {
			return null;
		}
	}
}
