package com.study.vascular.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the attached view and the presenter's subscriptions, which are disposed when the view is
 * detached. mView and view are the same object; presenters read one or the other.
 */
public abstract class BasePresenter<V> {
    protected final String TAG = getClass().getSimpleName();
    protected V mView;
    protected V view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void attachView(V v) {
        mView = v;
        view = v;
    }

    public void detachView() {
        mView = null;
        view = null;
        disposables.clear();
    }

    protected void addSubscription(Disposable disposable) {
        disposables.add(disposable);
    }

    public void destroy() {
        detachView();
    }
}
