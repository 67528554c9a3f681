/*
 * Shared network constants: site and API base URLs for two hosts, where each API URL extends its
 * site URL, plus the user-agent string and connect and read timeouts.
 */
package com.welvovio.api.xchan.network

object ApiConstants {
    const val MAIN_URL = "http://mangachan.me/"
    const val MAIN_HEN_URL = "http://henchan.me/"
    const val MAIN_API_URL = "http://mangachan.me//mw_mapps/"
    const val MAIN_HEN_API_URL = "http://henchan.me//mw_mapps/"

    const val USER_AGENT = "XChanApi Library"
    const val HTTP_CONNECT_TIMEOUT = 15
    const val HTTP_READ_TIMEOUT = 20
}
