package com.mellarix.eventbus

import java.lang.ref.WeakReference
import java.lang.reflect.Method

/**
 * A subscriber method registered for a subscriber
 *
 * @param subscriber Subscriber
 * @param targetMethod Method to invoke on the subscriber
 * @param threadMode ThreadMode
 */
internal class Subscription constructor(val subscriber: WeakReference<Any>,
                                        val targetMethod: Method,
                                        val threadMode: ThreadMode) {

    /**
     * Thread mode takes no part in equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        val that = other as Subscription
        // Compares the referents, not the WeakReference wrappers. Once both are collected, each
        // get() is null and they compare equal. Overloads sharing a name count as one method.
        return this.subscriber.get() === that.subscriber.get() && this.targetMethod.name == that.targetMethod.name
    }

    /**
     * Built from what equals compares: the referent and the method name.
     */
    override fun hashCode(): Int {
        var result = 7
        result = 31 * result + System.identityHashCode(subscriber.get())
        result = 31 * result + targetMethod.name.hashCode()
        return result
    }
}
