package com.garlanix.cloud.upgrade;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 功能：检测版本升级的网络接口interface
 *
 */

public interface UpgradeRequest {

    /**
     * 获取升级信息
     *
     * @return upgradeResult
     */
    @GET("update/hamemusic.php")
    Observable<UpgradeResult> getUpgradeResult(@Query("ver") String version,
            @Query("ext_bagName") String packageName,
            @Query("ext_test") String ext_test);
}
