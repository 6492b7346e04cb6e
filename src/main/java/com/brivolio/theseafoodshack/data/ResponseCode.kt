/*
 * Server response codes an ApiErrorThrowable can carry, each with its numeric value.
 */
package com.brivolio.theseafoodshack.data

enum class ResponseCode(val value: Int) {
    UNKNOWN(-1),
    APP_NEEDS_UPDATE(460)
}
