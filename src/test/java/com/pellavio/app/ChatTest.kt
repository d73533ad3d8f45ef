package com.pellavio.app

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Intent
import com.pellavio.app.Host.click
import com.pellavio.app.Host.type
import com.pellavio.app.net.Api
import com.pellavio.app.store.MemoryStore
import com.pellavio.app.store.Prefs
import com.pellavio.app.ui.ChatActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(HostRunner::class)
class ChatTest {
    private val time = Regex("\\d\\d:\\d\\d")

    /** Long-presses a bubble and picks [option]; the options offered are returned. */
    private fun options(chat: ChatActivity, text: String, option: String? = null): List<String> {
        ShadowAlertDialog.reset()
        Host.row(chat, text).performLongClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog? ?: return emptyList()
        val items = shadowOf(dialog).items.map { it.toString() }
        option?.let { shadowOf(dialog).clickOnItem(items.indexOf(it)) }
        return items
    }

    @Test fun twoUsersExchangeReadAndDeleteMessages() {
        val bela = Host.newDevice("+914000000001", "Bela")
        val asha = Host.newDevice("+914000000002", "Asha")
        val aList = Host.next(Host.start())
        shadowOf(aList).clickMenuItem(R.id.action_new_chat)
        val contacts = Host.next(aList)
        type(contacts, R.id.etPhone, bela.phone)
        click(contacts, R.id.btnAdd)
        Host.idleUntil { Host.rows(contacts).isNotEmpty() }
        Host.rows(contacts)[0].performClick()
        val aChat = Host.next(contacts) as ChatActivity
        Host.send(aChat, "hello bela")
        Host.send(aChat, "   ")
        Host.idleUntil { MemoryStore.get(bela.phone).isNotEmpty() }
        assertEquals(1, MemoryStore.get(bela.phone).size)
        val out = Host.texts(Host.rows(aChat).single())
        assertEquals("hello bela", out[0])
        assertTrue(time.matches(out[1]))

        // Bela's chat list polls, decrypts, and shows the thread with Asha's name and a badge.
        Host.use(bela)
        val bList = Host.next(Host.start())
        Host.idleUntil { MemoryStore.unreadCount(asha.phone) == 1 }
        val row = Host.texts(Host.row(bList, "Asha"))
        assertEquals(listOf("A", "Asha", "hello bela"), row.take(3))
        assertEquals("1", row[4])
        assertEquals(0, Host.pending().getJSONArray("messages").length())
        Host.row(bList, "Asha").performClick()
        val bChat = Host.next(bList) as ChatActivity
        assertEquals(0, MemoryStore.unreadCount(asha.phone))
        assertEquals("hello bela", Host.texts(Host.rows(bChat).single())[0])
        Host.send(bChat, "hi asha")
        Host.idleUntil { MemoryStore.get(asha.phone).size == 2 }

        Host.use(asha)
        Host.poll { MemoryStore.get(bela.phone).size == 2 }
        assertEquals(listOf("hello bela", "hi asha"), Host.rows(aChat).map { Host.texts(it)[0] })
        assertEquals(listOf("Copy", "Delete for me"), options(aChat, "hi asha", "Copy"))
        val clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        assertEquals("hi asha", clip.primaryClip!!.getItemAt(0).text)
        options(aChat, "hi asha", "Delete for me")
        options(aChat, "hello bela", "Delete for everyone")
        Host.idleUntil { MemoryStore.get(bela.phone).all { it.deleted } }
        val deleted = "\uD83D\uDEAB This message was deleted"
        assertEquals(2, Host.rows(aChat).count { deleted in Host.texts(it) })
        assertEquals(emptyList<String>(), options(aChat, deleted))

        Host.use(bela)
        Host.poll { MemoryStore.get(asha.phone)[0].deleted }
        assertFalse(MemoryStore.get(asha.phone)[1].deleted)
    }

    @Test fun anUnreadableFrameIsSkippedAndLeftOnTheServer() {
        val chand = Host.newDevice("+914000000003", "Chand")
        val bela = Host.newDevice("+914000000004", "Bela")
        val asha = Host.newDevice("+914000000005", "Asha")
        runBlocking {
            // Sealed with another recipient's key, then a readable one.
            Prefs.setContactKey(bela.phone, Api.fetchContactKey(chand.phone).getString("public_key"))
            Api.sendMessage(bela.phone, "sealed for chand")
            Api.fetchContactKey(bela.phone)
            Api.sendMessage(bela.phone, "readable")
        }
        Host.use(bela)
        runBlocking { Api.pullPending() }
        assertEquals(listOf("readable"), MemoryStore.get(asha.phone).map { it.text })
        assertEquals(1, Host.pending().getJSONArray("messages").length())
    }

    @Test fun anOpenChatShowsItsMessageWhenAnotherThreadIsUpdatedRightAfter() {
        val asha = Host.newDevice("+914000000007", "Asha")
        val chand = Host.newDevice("+914000000008", "Chand")
        val bela = Host.newDevice("+914000000009", "Bela")
        runBlocking { Api.fetchContactKey(asha.phone); Api.fetchContactKey(chand.phone) }
        Host.use(asha)
        runBlocking { Api.sendMessage(bela.phone, "from asha") }
        Host.use(chand)
        runBlocking { Api.sendMessage(bela.phone, "from chand") }
        Host.use(bela)
        // One pull adds Asha's message and then Chand's before the main thread hears of either.
        val chat = Host.open(Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("peer", asha.phone))
        Host.idleUntil { MemoryStore.get(chand.phone).isNotEmpty() }
        assertEquals(listOf("from asha"), Host.rows(chat).map { Host.texts(it)[0] })
    }

    @Test fun sendingToAnUnregisteredPhoneFails() {
        Host.newDevice("+914000000006", "Asha")
        val chat = Host.open(Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("peer", "+914000000099"))
        Host.send(chat, "anyone?")
        Host.idleUntil { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("Send fail: ") }
        assertNull(MemoryStore.get("+914000000099").firstOrNull())
    }
}
