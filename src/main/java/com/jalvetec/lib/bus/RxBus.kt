/*
 * A process-wide event bus: post pushes any object into one shared PublishSubject, and
 * toObservable filters that stream by class for each subscriber.
 */
package com.jalvetec.lib.bus

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/***********
 * 描述：事件总线
 */
object RxBus {
    private val bus: PublishSubject<Any> = PublishSubject.create()

    fun post(event: Any) {
        // A PublishSubject keeps no history, so subscribers only see events posted after they
        // subscribe.
        bus.onNext(event)
    }

    fun <T> toObservable(type: Class<T>): Observable<T> {
        // ofType uses an instance check, so instances of subclasses of type also pass.
        return bus.ofType(type)
    }
}
