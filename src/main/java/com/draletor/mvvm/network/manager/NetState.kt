package com.draletor.mvvm.network.manager

/** Online (true) or offline (false). */
data class NetState(val isSuccess: Boolean = true)
