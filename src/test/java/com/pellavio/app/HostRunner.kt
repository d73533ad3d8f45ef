package com.pellavio.app

import java.lang.reflect.Method
import keystore.AndroidKeyStoreProvider
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner

/** Robolectric as the app's host: the device key store stand-in is there before the app starts. */
class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init { AndroidKeyStoreProvider.install() }

    /**
     * Runs what a test left on the main looper before Robolectric clears it, so that the app's
     * LiveData, which outlives one test in its objects, is not left waiting for a dropped post.
     */
    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        bootstrappedMethod.declaringClass.classLoader.loadClass("org.robolectric.shadows.ShadowLooper")
            .getMethod("idleMainLooper").invoke(null)
        super.afterTest(method, bootstrappedMethod)
    }
}
