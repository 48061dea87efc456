/*
 * Retrofit GET of the relative path json/, parsed into Country.
 */
package com.gardevo.www.hmcheckpoint.Entities

import retrofit2.Call
import retrofit2.http.GET

interface ICountry {
    @GET("json/")
    fun getCountry(): Call<Country>

}
