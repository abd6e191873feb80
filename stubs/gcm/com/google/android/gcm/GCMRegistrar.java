package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for GCMRegistrar of Google's old push client (GCM), which no registry serves here.
 * There is no push service to register with: the registration id is only what
 * GCMBaseIntentService stored from a delivered registration result, kept in the app's
 * SharedPreferences.
 */
public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The real client checks for the push service on the device; the stand-in has none to check. */
	public static void checkDevice(Context context) {
	}

	/** The real client checks the manifest's push entries; the stand-in reads none of them. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, "" when none. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/** No push service to ask: nothing is sent and the id stays as it is. */
	public static void register(Context context, String... senderIds) {
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
