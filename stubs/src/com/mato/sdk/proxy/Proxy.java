// Stand-in for the Mato network acceleration SDK (no registry serves it): no proxy is ever started, so there is no proxy address.
package com.mato.sdk.proxy;

import android.content.Context;
import android.util.Log;

public class Proxy {

	/** Host and port of the local proxy, when one runs. */
	public static class Address {

		private String host;
		private int port;

		public Address(String host, int port) {
			this.host = host;
			this.port = port;
		}

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}
	}

	public static void start(Context context) {
		Log.d("Proxy", "not started: no proxy here");
	}

	public static void stop() {
	}

	public static void supportWebview(Context context) {
	}

	public static Address getAddress() {
		return null;
	}
}
