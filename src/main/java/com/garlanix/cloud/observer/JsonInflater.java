/*
 * Receives a JSON string with a caller flag and a status, alongside network, server and OK type
 * codes.
 */
package com.garlanix.cloud.observer;

public interface JsonInflater {
	public static final int TYPE_NETWORK_ERROR = 1;
	public static final int TYPE_SERVER_ERROR = 2;
	public static final int TYPE_OK = 3;

	public void inflateByJson(int flag, String json, int status);
}
