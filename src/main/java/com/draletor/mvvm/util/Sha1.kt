package com.draletor.mvvm.util

import java.security.MessageDigest

object Sha1 {

    /** Lower-case hex SHA-1 of the UTF-8 bytes of [s]. */
    fun getSha1(s: String): String =
        MessageDigest.getInstance("SHA-1").digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
