/*
 * Declares a class built from an integer index and a group string.
 */
package com.gardevo.www.hmlogistic.Fragmentos

class strGroup(index:Int, group:String)
