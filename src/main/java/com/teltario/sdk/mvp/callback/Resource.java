/*
 * Wraps one load result as a status plus either data or an error. The private constructor forces
 * creation through loading, success and error, so loading carries neither, success carries only
 * data, and error carries only the ErrorEntity.
 */
package com.teltario.sdk.mvp.callback;

import com.teltario.sdk.data.ErrorEntity;

public class Resource<T> {
    public Status status;
    public T data;
    public ErrorEntity error;

    private Resource(Status status, T data, ErrorEntity error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> Resource<T> loading() {
        return new Resource<>(Status.LOADING, null, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(ErrorEntity error) {
        return new Resource<>(Status.ERROR, null, error);
    }
}
