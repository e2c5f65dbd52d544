/*
 * Holds the base URL that RetroManager resolves RxService request paths against.
 */
package com.garlanix.cloud.api.rxapi;

public interface UrlConst {
	public static final String URL_RES_DOWNLOAD = "http://www.cloudvendor.example/";
}
