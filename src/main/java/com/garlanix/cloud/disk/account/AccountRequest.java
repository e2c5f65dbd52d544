/*
 * Declares the Retrofit call that fetches account information as an RxJava Observable of
 * AccountInfo.
 */
package com.garlanix.cloud.disk.account;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface AccountRequest {
    /**
     * The path is resolved against the Retrofit base URL, and each argument is sent as the named
     * query parameter. Null String arguments are left out of the URL, while int arguments are
     * always sent.
     */
    @GET("hameudisk/info.php")
    Observable<AccountInfo>   getAccountInfo(@Query("ver") String ver,
                                             @Query("type") String type,
                                             @Query("only_tag") String only_tag,
                                             @Query("bag_name") String bag_name,
                                             @Query("app_ver") String app_ver,
                                             @Query("u_state") int u_state,
                                             @Query("sn") String sn,
                                             @Query("opt") int opt,
                                             @Query("lan") String lan,
                                             @Query("key") String key,
                                             @Query("ram")int ram,
                                             @Query("ext_test")int ext_test);
}
