package com.gardevo.www.hmlogistic.Fragmentos

/**
 * Bundle key for the first fragment argument.
 */
private const val ARG_PARAM1 = "param1"
/**
 * Bundle key for the second fragment argument.
 */
private const val ARG_PARAM2 = "param2"
