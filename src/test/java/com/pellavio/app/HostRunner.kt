package com.pellavio.app

import keystore.AndroidKeyStoreProvider
import org.robolectric.RobolectricTestRunner

/** Robolectric as the app's host: the device key store stand-in is there before the app starts. */
class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init { AndroidKeyStoreProvider.install() }
}
