/*
 * Turns incoming room messages, identified by an event and a type string, into typed IMsgModel
 * objects and broadcasts them through one shared Rx subject. obtain looks up the model class for
 * the "event:type" key, parses the JSON into it and stamps the event. post pushes a model onto the
 * subject. observe and observeAll hand out streams filtered by class, merged with any model the
 * registry holds for that class.
 */
package com.quavatro.cyvozo.business.room.dispatcher

import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkBarrageModel
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkCharmModel
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkDurationAddModel
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkDurationHideModel
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkFirstBlood
import com.quavatro.cyvozo.business.room.pk.model.msg.RoomPkSysModel
import com.quavatro.cyvozo.json.SafeJsonUtils
import com.quavatro.cyvozo.logger.AppLogger
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import rx.Observable
import rx.subjects.Subject

class Dispatcher {

    /**
     * Lookup table for obtain: event "s.room_pk" with type "pk_chat" gives key "s.room_pk:pk_chat"
     * and RoomPkBarrageModel; unlisted pairs yield null.
     */
    private val modelClasses = mapOf(
        key("s.room_pk", "first_blood") to RoomPkFirstBlood::class.java,
        key("s.room_pk", "pk_charm") to RoomPkCharmModel::class.java,
        key("s.room_pk", "pk_chat") to RoomPkBarrageModel::class.java,
        key("s.m", "hide_time_icon") to RoomPkDurationHideModel::class.java,
        key("s.room_pk", "add_time") to RoomPkDurationAddModel::class.java,
        key("s.m", "pk_sys") to RoomPkSysModel::class.java
    )

    /**
     * A null type gives the bare event as key; obtain always passes a type, so its keys always
     * contain a colon.
     */
    private fun key(event: String, type: String?): String {
        return if (type != null) {
            "$event:$type"
        } else {
            event
        }
    }

    /**
     * Built on first use by SubjectFactory; subscribers receive only messages posted after they
     * subscribe.
     */
    private val subject: Subject<IMsgModel, IMsgModel> by lazy(SubjectFactory)

    private val registry: ConcurrentHashMap<Class<out IMsgModel>, IMsgModel> by lazy(RegistryFactory)

    fun post(msg: IMsgModel?) {
        AppLogger.log("Dispatcher.post():msg = $msg")
        // Null messages are ignored, and messages posted while nobody is subscribed are dropped.
        if (msg != null && subject.hasObservers()) {
            subject.onNext(msg)
        }
    }

    fun <T : IMsgModel> observe(clazz: Class<T>): Observable<T> {
        var observable = this.subject.ofType(clazz)
        // also emit the model stored for this class, if any
        if (registry.containsKey(clazz)) {
            // The registry value is read and emitted to each subscriber at subscription time,
            // ahead of live messages.
            observable =
                observable.mergeWith(Observable.create(Observable.OnSubscribe<T> { subscriber -> subscriber.onNext(clazz.cast(registry[clazz])) }))
        }
        return observable
    }

    /**
     * No classes gives a stream that completes at once; one class skips merging; several are
     * merged, with buffering for slow consumers.
     */
    fun observeAll(vararg clazz: Class<out IMsgModel>): Observable<out IMsgModel> {
        if (clazz.isEmpty()) {
            return Observable.empty()
        }

        return if (clazz.size == 1) {
            observe(clazz.get(0))
        } else {
            Observable.merge(clazz.map { observe(it) }).onBackpressureBuffer()
        }
    }

    companion object {

        /**
         * Shared instance, created on first access by DispatcherFactory.
         */
        val instance: Dispatcher by lazy(DispatcherFactory)
    }

    /**
     * Returns null for a blank event, an unmapped key, or when SafeJsonUtils yields no object.
     */
    fun obtain(event: String, type: String, msg: JSONObject): IMsgModel? {
        AppLogger.log("Dispatcher.obtain():event = $event, type = $type, message = $msg")

        if (event.isBlank()) {
            return null
        }

        return modelClasses[key(event, type)]?.let {
            (SafeJsonUtils.fromJson(msg.toString(), it) as IMsgModel?)?.apply {
                // event is @Transient, so Gson never fills it; it is copied from the argument
                // after parsing.
                this.event = event
                AppLogger.log("Dispatcher.obtain():event = $event, type = $type, msg = $msg")
            }
        }
    }
}
