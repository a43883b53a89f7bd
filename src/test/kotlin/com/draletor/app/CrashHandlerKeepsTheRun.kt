package com.draletor.app

import java.security.Permission
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * The app's crash handler (CustomActivityOnCrash) ends the process on any uncaught error; in the test
 * JVM that would end the whole run, so here its exit only throws in the crashing thread.
 */
class CrashHandlerKeepsTheRun : RunListener() {
    override fun testRunStarted(description: Description?) {
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission?) {}
            override fun checkExit(status: Int) {
                if (Thread.currentThread().stackTrace.any { it.className.startsWith("cat.ereza.customactivityoncrash") })
                    throw SecurityException("exit $status")
            }
        })
    }
}
