/*
 * Turns a Retrofit response into a Flowable, which suits RxJava's flatMap. A 200 or 204 response
 * emits its body, or the fallback object if there is no body, or completes with no items if there
 * is neither. Any other code becomes an ApiErrorThrowable carrying APP_NEEDS_UPDATE or UNKNOWN.
 */
package com.brivolio.theseafoodshack.data;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Function;

import org.reactivestreams.Publisher;

import retrofit2.Response;

/**
 * Maps an API response to its body, an optional empty fallback object or an error.
 */
public class ApiResponseErrorConverter<T> implements Function<Response<T>, Publisher<T>> {
    /**
     * Emitted when a successful response has no body; when null, such a response completes without
     * emitting.
     */
    private final T mEmptyObject;
    public ApiResponseErrorConverter(T emptyObject) {
        mEmptyObject = emptyObject;
    }

    public ApiResponseErrorConverter() {
        this.mEmptyObject = null;
    }

    @Override
    public Flowable<T> apply(Response<T> response) throws RuntimeException {
        int code = response.code();
        // A 204 No Content reply has a null body in Retrofit, so it always falls through to the
        // fallback or empty branch.
        if (code == 200 || code == 204) {
            if (response.body() != null)
                return Flowable.just(response.body());
            else if (mEmptyObject != null) {
                return Flowable.just(mEmptyObject);
            } else {
                return Flowable.empty();
            }
        }
        // Only the APP_NEEDS_UPDATE code gets its own error; every other status, including 2xx
        // codes other than 200 and 204, maps to UNKNOWN.
        if (code == ResponseCode.APP_NEEDS_UPDATE.getValue()) {
            return Flowable.error(new ApiErrorThrowable(ResponseCode.APP_NEEDS_UPDATE));
        }
        return Flowable.error(new ApiErrorThrowable(ResponseCode.UNKNOWN));
    }

}
