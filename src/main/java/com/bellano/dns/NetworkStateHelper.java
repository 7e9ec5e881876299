/*
 * Reads the active network from the system services into public fields, which keep their values
 * until the next processNetwork() call. A single static instance is created on the first
 * getInstance call. Static helpers map a carrier name to a number and to the carrier label with
 * its cellular class.
 */
package com.bellano.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The current network: Wi-Fi or cellular, connected or not, the carrier and the cellular class.
 * {@link #processNetwork()} refreshes the public fields.
 */
public class NetworkStateHelper {
	public static final int CONNECTIVITY_NONE = 0;
	public static final int CONNECTIVITY_CELLULAR = 1;
	public static final int CONNECTIVITY_WIFI = 2;

	private static NetworkStateHelper sInstance = null;
	private final Context mContext;

	public boolean isWifi = false;
	public boolean isCellular = false;
	public boolean isWifiConnected = false;
	public boolean isCellularConnected = false;
	public String carrierName = "";
	public String networkClass = "";
	public int connectivityType = CONNECTIVITY_NONE;

	private NetworkStateHelper(Context context) {
		// The application context is kept, so the shared instance holds on to it rather than to
		// the caller's context.
		mContext = context.getApplicationContext();
	}

	public static synchronized NetworkStateHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NetworkStateHelper(context);
		}
		return sInstance;
	}

	public synchronized void processNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		isWifi = info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
		isCellular = info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
		boolean connected = info != null && info.isConnected();
		isWifiConnected = isWifi && connected;
		isCellularConnected = isCellular && connected;
		// Connection state decides, not type alone: an active but unconnected Wi-Fi network gives
		// isWifi true yet CONNECTIVITY_NONE.
		connectivityType = !connected ? CONNECTIVITY_NONE : (isWifi ? CONNECTIVITY_WIFI : CONNECTIVITY_CELLULAR);

		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Carrier and class are cleared on every call, so a switch from cellular to Wi-Fi leaves
		// no stale values.
		carrierName = "";
		networkClass = "";
		if (tm != null && isCellular) {
			String name = tm.getNetworkOperatorName();
			carrierName = name == null ? "" : name;
			// info is non-null here because isCellular needs an active network.
			networkClass = getNetworkClass(info.getSubtype());
		}
	}

	private static String getNetworkClass(int type) {
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5g";
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return "";
		// Any subtype not listed, such as UMTS or HSPA, counts as 3g.
		default:
			return "3g";
		}
	}

	/**
	 * 0 China Mobile, 1 China Unicom, 2 China Telecom, -1 any other carrier.
	 */
	public static int getCarrierNo(String carrier) {
		// Matching ignores case and checks in order, so a name containing both "mobile" and
		// "unicom" returns 0.
		String c = carrier == null ? "" : carrier.toLowerCase();
		if (c.contains("mobile") || c.contains("cmcc") || c.contains("移动")) {
			return 0;
		} else if (c.contains("unicom") || c.contains("联通")) {
			return 1;
		} else if (c.contains("telecom") || c.contains("电信")) {
			return 2;
		}
		return -1;
	}

	/**
	 * The carrier as the IP service names it ("cmcc", "unicom", "telecom" or the name as given),
	 * with the cellular class, e.g. "cmcc_4g".
	 */
	public static String getCustomCarrierName(String carrier, String networkClass) {
		final String[] names = { "cmcc", "unicom", "telecom" };
		int no = getCarrierNo(carrier);
		// Example: ("China Unicom", "4g") gives "unicom_4g"; an unknown "Foo" with an empty class
		// gives "Foo"; a null carrier gives "".
		String name = no >= 0 ? names[no] : (carrier == null ? "" : carrier);
		return networkClass == null || networkClass.length() == 0 ? name : name + "_" + networkClass;
	}
}
