package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for GCMBaseIntentService of Google's old push client (GCM), which no registry serves
 * here. It hands the intents the push service would deliver to the app's subclass: a message
 * (com.google.android.c2dm.intent.RECEIVE) to onMessage, a registration result
 * (com.google.android.c2dm.intent.REGISTRATION) to onRegistered, onUnregistered or onError.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	/** A registration error the push service may retry; true lets it retry (the stand-in never does). */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessage(context, intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (unregistered != null) {
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, unregistered);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				onRecoverableError(context, error);
			} else if (error != null) {
				onError(context, error);
			}
		}
	}
}
