package com.welvovio.api.shikimori.utils

/**
 * What comments hang on; the name is sent as commentable_type.
 */
enum class CommentableType {
    Topic,
    User
}
