package com.pellavio.app

import android.view.View
import com.pellavio.app.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Also the start command (README): prints what the launcher's screen shows. */
@RunWith(HostRunner::class)
class AppStartTest {
    @Test fun launcherOpensLoginThroughTheApplication() {
        assertTrue(RuntimeEnvironment.getApplication() is PellavioApp)
        val login = Host.start() as LoginActivity
        println("Started ${login.javaClass.simpleName}: ${Host.describe(login)}")
        assertEquals(View.GONE, login.findViewById<View>(R.id.otpBox)!!.visibility)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.btnRequestOtp)!!.visibility)
    }
}
