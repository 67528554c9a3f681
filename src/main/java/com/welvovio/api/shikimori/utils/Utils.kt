package com.welvovio.api.shikimori.utils

object Utils {
    /**
     * The text itself, or "" for null: the models' text getters never give null.
     */
    @JvmStatic
    fun itemOrEmpty(item: String?): String = item ?: ""
}
