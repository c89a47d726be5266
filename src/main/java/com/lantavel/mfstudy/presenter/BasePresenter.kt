/*
 * Holds the attached view and one CompositeDisposable that all subclass requests share. A screen
 * attaches with setView, and each request calls checkViewAttached first and registers its
 * subscription with addDisposable. detachView drops the view and disposes everything added so far.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.BaseView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePresenter<T: BaseView> {
    // Public field (no getter, so it does not clash with getView()): subclasses and screens use it directly.
    @JvmField
    var view: T? = null

    fun getView(): T? = view

    open fun setView(mRootView: T){
        this.view = mRootView
    }

    private val disposables = CompositeDisposable()

    open fun detachView(){
        view = null
        // clear() disposes the added subscriptions but keeps the container usable, so the
        // presenter can be attached again and take new requests.
        if (!disposables.isDisposed){
            disposables.clear()
        }
    }


    private fun isViewAttached() = view != null

    fun checkViewAttached() {
        if (!isViewAttached()) throw ViewNotAttachedException()
    }

    private class ViewNotAttachedException :
            RuntimeException("Please call IPresenter.attachView(IBaseView) before requesting data to the IPresenter")

    fun addDisposable(disposable: Disposable){
        disposables.add(disposable)
    }
}
