package com.welvovio.api.shikimori.utils

/**
 * What a user rate is about; the name is sent as the rate's target_type.
 */
enum class TargetType {
    Anime,
    Manga
}
