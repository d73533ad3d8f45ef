/*
 * Opens settings from the chat list's menu, checks what it shows, and then tests panic wipe on
 * both sides. Cancelling keeps the session and the data. Confirming clears the task, the session,
 * the contacts, the groups and the threads, and the server then answers 404 for the wiped phone.
 * After that the same phone registers again with a new key, and Host.use switches between the two
 * devices so that messages can be checked in both directions.
 */
package com.pellavio.app

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import com.pellavio.app.Host.click
import com.pellavio.app.Host.type
import com.pellavio.app.crypto.Crypto
import com.pellavio.app.crypto.KeyManager
import com.pellavio.app.net.Api
import com.pellavio.app.store.MemoryStore
import com.pellavio.app.store.Prefs
import com.pellavio.app.ui.ChatListActivity
import com.pellavio.app.ui.LoginActivity
import com.pellavio.app.ui.SettingsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(HostRunner::class)
class SettingsTest {
    @Test fun showsTheAccountAndPanicWipeStartsOver() {
        val bela = Host.newDevice("+913000000001", "Bela")
        val asha = Host.newDevice("+913000000002", "Asha")
        // Runs as the current device, which the settings screen below shows to be Asha, so that
        // panic wipe has a message and a group to clear.
        runBlocking {
            Api.sendMessage(bela.phone, "before")
            Api.createGroup("Team", listOf(bela.phone))
        }
        // Kept so that the new key made after re-registration can be shown to differ.
        val oldKey = KeyManager.publicKeyBase64()
        val chatList = Host.next(Host.start())
        shadowOf(chatList).clickMenuItem(R.id.action_settings)
        val settings = Host.next(chatList) as SettingsActivity
        assertEquals(listOf("Settings", "Name: Asha", "Phone: +913000000002", "Server: ${Api.base()}", "Version: 1.0", "Panic wipe"),
            Host.texts(settings.window.decorView))

        click(settings, R.id.btnPanic)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.idleUntil { true }
        assertNotNull(Prefs.jwt)
        assertEquals(1, MemoryStore.threadsList().size)

        click(settings, R.id.btnPanic)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idleUntil { shadowOf(settings).peekNextStartedActivity() != null }
        val flags = shadowOf(settings).peekNextStartedActivity().flags
        // The wipe restarts at login with CLEAR_TASK, so no screen of the old session stays on the
        // back stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val login = Host.next(settings) as LoginActivity
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.btnRequestOtp)!!.visibility)
        assertNull(Prefs.jwt)
        assertTrue(Prefs.listContacts().isEmpty() && Prefs.listGroupUids().isEmpty())
        assertTrue(MemoryStore.threadsList().isEmpty())

        Host.use(bela)
        // As Bela, asking for Asha's key now gives 404, because the wipe removed Asha's user on
        // the server.
        val gone = runCatching { runBlocking { Api.fetchContactKey(asha.phone) } }.exceptionOrNull()
        assertEquals(404, (gone as Api.ApiException).code)

        // The same phone registers again, with a new key, and messages flow both ways.
        Host.use(asha)
        type(login, R.id.etPhone, asha.phone)
        click(login, R.id.btnRequestOtp)
        Host.idleUntil { login.findViewById<View>(R.id.otpBox)!!.visibility == View.VISIBLE }
        type(login, R.id.etOtp, Host.otp(asha.phone))
        type(login, R.id.etName, "Asha")
        click(login, R.id.btnVerify)
        Host.idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertTrue(Host.next(login) is ChatListActivity)
        assertNotEquals(oldKey, KeyManager.publicKeyBase64())
        runBlocking { Api.sendMessage(bela.phone, "again") }
        Host.use(bela)
        runBlocking { Api.pullPending(); Api.sendMessage(asha.phone, "welcome back") }
        // Bela's side was never wiped, so its thread with Asha holds both the message sent before
        // the wipe and the one sent after it, in that order.
        assertEquals(listOf("before", "again"), MemoryStore.get(asha.phone).filter { !it.fromMe }.map { it.text })
        Host.use(asha)
        // Asha's thread with Bela starts afresh, so the reply pulled now is its last message.
        runBlocking { Api.pullPending() }
        assertEquals("welcome back", MemoryStore.get(bela.phone).last().text)
    }
}
