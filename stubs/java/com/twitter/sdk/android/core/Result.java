// Stand-in for Twitter's Result: the data a successful call hands back.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
