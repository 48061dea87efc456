package com.mellarix.eventbus

/**
 * The thread a Subscription is delivered on. Subscription only stores it.
 */
enum class ThreadMode
