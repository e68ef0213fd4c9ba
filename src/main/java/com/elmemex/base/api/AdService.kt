/*
 * Declares a Retrofit GET call that returns the ad configuration as an RxJava Observable, queried
 * by package name, channel and version.
 */
package com.elmemex.base.api

import com.elmemex.base.bean.ad.AdsConfig

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface AdService {
    @GET("/ytkapplicaton/twxRecordToTextGorMore")
    fun getADConfig(
        @Query("name") name: String = "com.wpl.tecordtotext",
        @Query("channel") channel: String,
        @Query("version") version: String
    ): Observable<AdsConfig>
}
