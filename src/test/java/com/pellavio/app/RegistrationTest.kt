/*
 * Drives the login screen under Robolectric with HostRunner and checks what registration leaves
 * behind: the stored phone, name and token in Prefs, the public key the server now holds for the
 * phone, and which activity starts next. requestCode must finish, with the OTP box visible, before
 * a test reads the code through Host.otp and verifies it. A wrong code must leave no session
 * behind. The same code still works afterwards. A request made without a session must fail with
 * the server's own status and message.
 */
package com.pellavio.app

import android.view.View
import com.pellavio.app.Host.click
import com.pellavio.app.Host.type
import com.pellavio.app.crypto.KeyManager
import com.pellavio.app.net.Api
import com.pellavio.app.store.Prefs
import com.pellavio.app.ui.ChatListActivity
import com.pellavio.app.ui.LoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(HostRunner::class)
class RegistrationTest {
    /**
     * Waits for the OTP box as the sign that the code request was answered, so Host.otp is read
     * only after the server has made a code for this phone.
     */
    private fun requestCode(login: android.app.Activity, phone: String) {
        type(login, R.id.etPhone, phone)
        click(login, R.id.btnRequestOtp)
        Host.idleUntil { login.findViewById<View>(R.id.otpBox)!!.visibility == View.VISIBLE }
    }

    @Test fun registersWithTheLoggedCodeAndTheNextStartSkipsLogin() {
        val phone = "+911000000001"
        val login = Host.start() as LoginActivity
        requestCode(login, phone)
        type(login, R.id.etOtp, Host.otp(phone))
        type(login, R.id.etName, "Asha")
        click(login, R.id.btnVerify)
        // Verification answers asynchronously, so the test polls until an activity start has been
        // recorded before checking it.
        Host.idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertTrue(Host.next(login) is ChatListActivity)
        assertTrue(login.isFinishing)
        assertEquals(phone, Prefs.myPhone)
        assertEquals("Asha", Prefs.myName)
        // The key the server hands back for this phone must equal the device's KeyManager key,
        // which proves that registration uploaded it.
        val registered = runBlocking { Api.fetchContactKey(phone) }
        assertEquals(KeyManager.publicKeyBase64(), registered.getString("public_key"))

        // A second start with a session already stored must finish at once and go straight to
        // ChatListActivity.
        val again = Host.start()
        assertTrue(again.isFinishing)
        assertTrue(Host.next(again) is ChatListActivity)
    }

    @Test fun blankFieldsAndAWrongCodeLeaveTheUserUnregistered() {
        val phone = "+911000000002"
        val login = Host.start()
        // With the phone field empty, the click only shows a toast and sends no request.
        click(login, R.id.btnRequestOtp)
        assertEquals("Phone daaliye", ShadowToast.getTextOfLatestToast())
        requestCode(login, phone)
        click(login, R.id.btnVerify)
        assertEquals("OTP daaliye", ShadowToast.getTextOfLatestToast())

        val code = Host.otp(phone)
        // Adds one to the code and keeps six digits, so the typed code always differs: "123456"
        // becomes "123457", and "999999" wraps to "000000".
        type(login, R.id.etOtp, "%06d".format((code.toInt() + 1) % 1_000_000))
        click(login, R.id.btnVerify)
        Host.idleUntil { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("Fail") }
        // A failed check must store no token, start nothing and leave the login screen open.
        assertNull(Prefs.jwt)
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertFalse(login.isFinishing)

        // The code still stands; a blank name registers the phone as the name.
        type(login, R.id.etOtp, code)
        click(login, R.id.btnVerify)
        Host.idleUntil { Prefs.jwt != null }
        assertEquals(phone, Prefs.myName)
    }

    @Test fun anErrorAnswerReachesTheCallerWithTheServersMessage() {
        // No one has registered in this test, so the request has no valid bearer token and the
        // server's caller check answers 401 "unauthorized".
        Host.server
        try {
            runBlocking { Api.fetchContactKey("+911000000003") }
            fail("no error")
        } catch (e: Api.ApiException) {
            assertEquals(401, e.code)
            assertEquals("unauthorized", e.message)
        }
    }
}
