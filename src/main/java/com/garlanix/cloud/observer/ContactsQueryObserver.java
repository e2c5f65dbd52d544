/*
 * Callback invoked once a contacts query has completed.
 */
package com.garlanix.cloud.observer;

public interface ContactsQueryObserver {
	public void onQueryComplete();
}
