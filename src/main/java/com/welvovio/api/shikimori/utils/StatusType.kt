/*
 * Defines five fixed status constants with no fields or methods.
 */
package com.welvovio.api.shikimori.utils

enum class StatusType {
    /**
     * Declaration order sets the ordinals, so Completed is 0 and Watching is 4.
     */
    Completed,
    Dropped,
    OnHold,
    Planned,
    Watching
}
