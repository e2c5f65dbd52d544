/*
 * Callback invoked after an SMS query completes.
 */
package com.garlanix.cloud.observer;

public interface SmsQueryObserver {
	public void onQuerySMSComplete();
}
