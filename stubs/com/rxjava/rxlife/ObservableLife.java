/*
 * Stand-in for RxLife's ObservableLife (com.rxjava.rxlife is not served): subscribes with results
 * observed on the main thread, and disposes the subscription when the lifecycle owner is
 * destroyed. Called members only.
 */
package com.rxjava.rxlife;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class ObservableLife<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return bind(upstream.observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError));
    }

    public <O extends Observer<? super T> & Disposable> void subscribe(O observer) {
        upstream.observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        bind(observer);
    }

    private Disposable bind(Disposable disposable) {
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    disposable.dispose();
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        return disposable;
    }
}
