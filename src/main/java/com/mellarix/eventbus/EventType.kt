/*
 * Identifies an event by its class and a string tag, so two instances built from the same pair
 * compare equal and hash alike, which lets them serve as keys.
 */
package com.mellarix.eventbus

/**
 * What is event type
 *
 * @param eventClass Event.class
 * @param tag Tag
 */

internal class EventType constructor(private var eventClass: Class<IEvent>, private var tag: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing class names rather than Class objects lets an instance from another class
        // loader still match.
        if (other == null || other.javaClass.name != this.javaClass.name) return false
        val eventType = other as EventType
        return this.tag == eventType.tag && this.eventClass.name == eventType.eventClass.name
    }

    override fun hashCode(): Int {
        // Seed 7 and multiplier 31 combine both fields: a class hash of 100 and a tag hash of 5
        // give (31*7+100)*31+5 = 9832.
        var result = 7
        result = 31 * result + eventClass.hashCode()
        result = 31 * result + tag.hashCode()
        return result
    }
}
