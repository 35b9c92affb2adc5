/*
 * Builds Dispatcher's stream: a PublishSubject wrapped in SerializedSubject, so concurrent onNext
 * calls are delivered one at a time.
 */
package com.quavatro.cyvozo.business.room.dispatcher

import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

internal object SubjectFactory : () -> SerializedSubject<IMsgModel, IMsgModel> {
    override fun invoke(): SerializedSubject<IMsgModel, IMsgModel> {
        return SerializedSubject(PublishSubject.create<IMsgModel>())
    }
}
