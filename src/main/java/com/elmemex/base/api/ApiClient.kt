package com.elmemex.base.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one place server hosts are read from. Callers pass the real base URL (no trailing slash)
 * and append their paths. When the system property "tecordtotext.server" or the environment
 * variable "TECORDTOTEXT_SERVER" holds a base URL, every host resolves to that one server (the
 * stub server on this machine), which tells the services apart by path.
 */
object ApiClient {

    /** Real host of the ad-config backend; not known, so a placeholder. */
    private const val AD_HOST = "https://YOUR_AD_CONFIG_HOST"

    /**
     * One shared client, so every service built from it reuses the same connection pool.
     */
    val client: OkHttpClient = OkHttpClient()

    fun host(real: String): String {
        // The system property wins over the environment variable. A property that is set but blank
        // hides the variable, and the real host is used.
        val server = System.getProperty("tecordtotext.server") ?: System.getenv("TECORDTOTEXT_SERVER")
        // Surrounding spaces and trailing slashes are removed, so callers can append paths that
        // start with "/".
        return if (server.isNullOrBlank()) real else server.trim().trimEnd('/')
    }

    /** Built on each read, so the base URL follows the setting at the time of the request. */
    val adService: AdService
        get() = Retrofit.Builder()
            .baseUrl(host(AD_HOST) + "/")
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AdService::class.java)
}
