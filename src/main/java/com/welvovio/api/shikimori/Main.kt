package com.welvovio.api.shikimori

fun main(args: Array<String>) {
    // authorize is called first, before getUserInfo and getCalendar run in order.
    ShikimoriApi.authorize("sample_user", "<password>")
    ShikimoriApi.getUserInfo()

    ShikimoriApi.getCalendar()
    println()
}
