/*
 * Holds one lazily created, app-wide auth token that starts empty.
 */
package com.draletor.mvvm.network

class TokenSingleton private constructor() {
    companion object {
        val instance: TokenSingleton by lazy { TokenSingleton() }
    }

    var authToken: String = ""
}
