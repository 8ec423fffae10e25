/*
 * Finds a server on the local network through Android network service discovery. discovery()
 * starts a DNS-SD search for HTTP services with App.nsdManager. Each found service of exactly that
 * type whose name contains serviceName is resolved. A successful resolve stores the service's host
 * and port in IP and PORT for other code to read. A failure to start or stop discovery calls
 * stop().
 */
package evtebex.kancional;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

public class KancionalmDNS {
	String TAG = "mDNS", serviceName = "Kancional-Server", SERVICE_TYPE = "_http._tcp.";

	/**
	 * IP stays "" and PORT stays null until a service resolves; each later resolve overwrites
	 * both.
	 */
	public String IP = "", PORT;

	NsdManager.ResolveListener resolveListener = new NsdManager.ResolveListener() {
		@Override
		public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
			Log.e(TAG, "Resolve failed: " + errorCode);
		}

		@Override
		public void onServiceResolved(NsdServiceInfo serviceInfo) {
			Log.d(TAG, "Resolve Succeeded. " + serviceInfo);

			// InetAddress.toString gives the host name, a slash and the address, so IP starts with
			// "/" when no host name is known.
			IP = serviceInfo.getHost().toString();
			PORT = String.valueOf(serviceInfo.getPort());
			Log.d(TAG, "IP " + IP + " PORT " + PORT);
		}
	};

	NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {

		@Override
		public void onDiscoveryStarted(String regType) {
			Log.d(TAG, "Service discovery started");
		}

		@Override
		public void onServiceFound(NsdServiceInfo service) {
			Log.d(TAG, "Service discovery success" + service);
			if (!service.getServiceType().equals(SERVICE_TYPE)) {
				Log.d(TAG, "Unknown Service Type: " + service.getServiceType());
			} else if (service.getServiceName().contains(serviceName)) {
				App.nsdManager.resolveService(service, resolveListener);
			}
		}

		@Override
		public void onServiceLost(NsdServiceInfo service) {
			Log.e(TAG, "service lost: " + service);
		}

		@Override
		public void onDiscoveryStopped(String serviceType) {
			Log.i(TAG, "Discovery stopped: " + serviceType);
		}

		@Override
		public void onStartDiscoveryFailed(String serviceType, int errorCode) {
			Log.e(TAG, "Discovery failed: Error code:" + errorCode);
			stop();
		}

		@Override
		public void onStopDiscoveryFailed(String serviceType, int errorCode) {
			Log.e(TAG, "Discovery failed: Error code:" + errorCode);
			stop();
		}
	};

	public void discovery() {
		try {
			// Any exception from this call is logged by its message and otherwise ignored, so the
			// caller cannot tell that discovery did not start.
			App.nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
		} catch (Exception e) {
			Log.d(TAG, "" + e.getMessage());
		}
	}

	public void stop() {
		try {
			App.nsdManager.stopServiceDiscovery(discoveryListener);
		} catch (Exception e) {
			Log.d(TAG, "" + e.getMessage());
		}
	}
}
