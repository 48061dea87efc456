/*
 * Location record that ORMLite keeps in the COUNTRY table, one column per property under the same
 * name, every value stored as text, lat and lon included. A row is built either empty and filled
 * through setters, or in one call with the thirteen-argument constructor.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "COUNTRY")
class Country : Serializable {
    /**
     * Stays 0 until ORMLite inserts the row and assigns the key.
     */
    @DatabaseField(generatedId = true)
    var id: Int = 0
    @DatabaseField(columnName = "city")
    var city: String = ""
    @DatabaseField(columnName = "country")
    var country: String = ""
    @DatabaseField(columnName = "countryCode")
    var countryCode: String = ""
    @DatabaseField(columnName = "isp")
    var isp: String = ""
    @DatabaseField(columnName = "lat")
    var lat: String = ""
    @DatabaseField(columnName = "lon")
    var lon: String = ""
    @DatabaseField(columnName = "org")
    var org: String = ""
    @DatabaseField(columnName = "query")
    var query: String = ""
    @DatabaseField(columnName = "region")
    var region: String = ""
    @DatabaseField(columnName = "regionName")
    var regionName: String = ""
    @DatabaseField(columnName = "status")
    var status: String = ""
    @DatabaseField(columnName = "timezone")
    var timezone: String = ""
    @DatabaseField(columnName = "zip")
    var zip: String = ""

    /**
     * Needed by ORMLite, which creates an empty instance and then sets each column on it.
     */
    constructor()
    /**
     * Leaves id at 0 for the database to fill; all thirteen parameters are String, so the compiler
     * cannot catch two of them passed in the wrong order.
     */
    constructor(city: String, country: String, countryCode: String, isp: String, lat: String, lon: String, org: String, query: String, region: String, regionName: String, status: String, timezone: String, zip: String) {
        this.city = city
        this.country = country
        this.countryCode = countryCode
        this.isp = isp
        this.lat = lat
        this.lon = lon
        this.org = org
        this.query = query
        this.region = region
        this.regionName = regionName
        this.status = status
        this.timezone = timezone
        this.zip = zip
    }


}
