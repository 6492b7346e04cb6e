/*
 * Wraps a ResponseCode in a Throwable so error handlers can branch on it.
 */
package com.brivolio.theseafoodshack.data

class ApiErrorThrowable(val error: ResponseCode) : Throwable()
