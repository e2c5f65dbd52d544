/*
 * Retrofit declaration of one GET request whose JSON reply is delivered as an Observable.
 */
package com.garlanix.cloud.api.rxapi;

import retrofit2.http.GET;

import rx.Observable;

public interface RxService{
	
 @GET("hameudisk/list.php")
    Observable<ServerResultInfo> getServerResultInfoCall();
}
