package com.mellarix.eventbus

/**
 * The thread a Subscription is delivered on. Subscription only stores and hashes it.
 */
enum class ThreadMode
