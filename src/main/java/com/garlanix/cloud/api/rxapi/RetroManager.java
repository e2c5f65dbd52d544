/*
 * Builds and runs the app's Retrofit requests through RxJava. One process-wide RetroManager owns a
 * single OkHttpClient, and getRxService lazily builds the RxService proxy against UrlConst's base
 * URL using that client. excuteRxService calls getRxService itself, so callers need no setup
 * order. It wraps the list request in an Rx chain that delays each item by 100 ms and forwards
 * errors, then subscribes the caller's subscriber. The work runs on a new thread and results are
 * delivered on the Android main thread.
 */
package com.garlanix.cloud.api.rxapi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class RetroManager {

    private RxService rxService;

    private static final Object locker = new Object();
    /**
     * Every Retrofit builder made here uses this one client, so the request limit set in the
     * constructor covers all of them.
     */
    private OkHttpClient okHttpClient=new OkHttpClient();
    //创建一个单例
    private static volatile RetroManager apiService = null;

    public static RetroManager getInstance() {
        if (null == apiService) {
            synchronized (RetroManager.class) {
                apiService = new RetroManager();
            }
        }
        return apiService;
    }

    //构造方法私有
    private RetroManager() {
        // OkHttp's dispatcher runs at most 3 asynchronous requests at once on this client; extra
        // calls wait in its queue.
        okHttpClient.dispatcher().setMaxRequests(3);
    }

    public RxService getRxService() {
    	
        // Built on the first call; later calls return the same proxy.
        if (null == rxService) {
            synchronized (locker) {
            	 Retrofit.Builder builder=    createRetrofitBuilder();
                rxService = builder
                		.baseUrl(UrlConst.URL_RES_DOWNLOAD)
                		.build()
                		.create(RxService.class);
            }
        }
        return rxService;
    }

    
    /**
     * The subscriber's callbacks arrive on the Android main thread, so they can update views
     * directly.
     */
    public void excuteRxService(BaseSubscriber<ServerResultInfo> subscriber){
    	Observable<ServerResultInfo> observable = getRxService().getServerResultInfoCall()
    	 .doOnNext(new Action1<ServerResultInfo>() {
			
			@Override
			public void call(ServerResultInfo t) {
				
			}
		})
    	 .delay(100, TimeUnit.MILLISECONDS)
    	 .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
			
			@Override
			public Observable<?> call(Observable<? extends Throwable> t) {
				// Each error is passed on as an error, so a failing request ends with onError
				// instead of resubscribing.
				return t.flatMap(new Func1<Throwable, Observable<Object>>() {

					@Override
					public Observable<Object> call(Throwable e) {
						return Observable.<Object>error(e);
					}
				});
			}
		}).
    	 scan(new Func2<ServerResultInfo, ServerResultInfo, ServerResultInfo>() {

			@Override
			public ServerResultInfo call(ServerResultInfo t1, ServerResultInfo t2) {
				return null;
			}
		});
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }



    private  Retrofit.Builder createRetrofitBuilder(){

        // The RxJava adapter lets RxService methods return Observable, and the Gson converter maps
        // the JSON reply onto ServerResultInfo fields.
        return  new  Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())   //RxJava
                .addConverterFactory(GsonConverterFactory.create());   //创建一个默认加工工厂
    }
}
