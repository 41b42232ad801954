/*
 * Stand-in for RxLife for RxJava 3 (com.rxjava.rxlife is not served): toMain gives a converter
 * whose ObservableLife delivers results on the main thread and is disposed when the owner is
 * destroyed. Called members only.
 */
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {

    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return (Observable<T> upstream) -> new ObservableLife<>(upstream, owner);
    }
}
