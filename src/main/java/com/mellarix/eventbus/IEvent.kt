package com.mellarix.eventbus

/**
 * Marker for the event classes that EventType refers to.
 */
interface IEvent
