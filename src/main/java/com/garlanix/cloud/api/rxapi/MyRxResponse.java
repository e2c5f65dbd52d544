/*
 * Callback contract for a request's outcome: a parsed body, an error, or the call object.
 */
package com.garlanix.cloud.api.rxapi;

public interface MyRxResponse<T> {
	   void onBody(T body);
	   void onError(Throwable error);
	   void onCall(RxBaseCall<T> rxBaseCall);
	}
