package com.pellavio.app

import android.app.Application
import com.pellavio.app.crypto.KeyManager
import com.pellavio.app.net.Api
import com.pellavio.app.store.MemoryStore
import com.pellavio.app.store.Prefs

/** The app's start: sets up storage, the device key, the HTTP client and the message store. */
class PellavioApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Prefs.init(this)
        KeyManager.init(this)
        Api.init(this)
        MemoryStore.init()
    }
}
