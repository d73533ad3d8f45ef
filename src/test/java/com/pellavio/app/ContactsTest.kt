package com.pellavio.app

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pellavio.app.Host.click
import com.pellavio.app.Host.type
import com.pellavio.app.ui.ChatActivity
import com.pellavio.app.ui.ContactsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(HostRunner::class)
class ContactsTest {
    @Test fun addsRegisteredNumbersAndOpensAChat() {
        val bela = Host.newDevice("+912000000001", "Bela")
        val chand = Host.newDevice("+912000000002", "Chand")
        Host.newDevice("+912000000003", "Asha")
        val chatList = Host.next(Host.start())
        click(chatList, R.id.fab)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val contacts = Host.next(chatList) as ContactsActivity
        val phone = contacts.findViewById<TextView>(R.id.etPhone)!!
        for (d in listOf(bela, chand)) {
            type(contacts, R.id.etPhone, d.phone)
            click(contacts, R.id.btnAdd)
            Host.idleUntil { phone.text.isEmpty() }
        }
        assertEquals(listOf("+912000000001", "+912000000002"),
            Host.rows(contacts).map { Host.texts(it) }.sortedBy { it[0] }.map { it[2] })
        assertEquals(listOf("B", "Bela"), Host.texts(Host.row(contacts, "Bela")).take(2))

        type(contacts, R.id.etPhone, "+912000000099")
        click(contacts, R.id.btnAdd)
        Host.idleUntil { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("Fail: ") }
        assertEquals("+912000000099", phone.text.toString())
        assertEquals(2, Host.rows(contacts).size)

        Host.row(contacts, "Chand").performClick()
        val chat = Host.next(contacts) as ChatActivity
        assertEquals("+912000000002", chat.intent.getStringExtra("peer"))
        assertEquals("Chand", chat.supportActionBar!!.title)
        assertTrue(Host.describe(chat).contains("Chand"))
    }
}
