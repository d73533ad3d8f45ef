package com.pellavio.app

import android.app.AlertDialog
import android.widget.EditText
import android.widget.TextView
import com.pellavio.app.Host.click
import com.pellavio.app.Host.type
import com.pellavio.app.net.Api
import com.pellavio.app.store.MemoryStore
import com.pellavio.app.ui.ChatActivity
import com.pellavio.app.ui.GroupInfoActivity
import com.pellavio.app.ui.NewGroupActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(HostRunner::class)
class GroupTest {
    private fun toast() = ShadowToast.getTextOfLatestToast().orEmpty()

    private fun confirm(input: String? = null) {
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        input?.let { (shadowOf(dialog).view as EditText).setText(it) }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test fun threeUsersCreateChatDeleteAndManageAGroup() {
        val dev = Host.newDevice("+915000000004", "Dev")
        val chand = Host.newDevice("+915000000003", "Chand")
        val bela = Host.newDevice("+915000000002", "Bela")
        val asha = Host.newDevice("+915000000001", "Asha")
        runBlocking { Api.fetchContactKey(chand.phone) }
        val aList = Host.next(Host.start())
        shadowOf(aList).clickMenuItem(R.id.action_new_group)
        val newGroup = Host.next(aList) as NewGroupActivity
        click(newGroup, R.id.btnCreate)
        assertEquals("Group name daaliye", toast())
        type(newGroup, R.id.etGroupName, "Trip")
        click(newGroup, R.id.btnCreate)
        assertEquals("Kam se kam 1 member add karein", toast())
        type(newGroup, R.id.etAddPhone, bela.phone)
        click(newGroup, R.id.btnAddPhone)
        val count = newGroup.findViewById<TextView>(R.id.tvCount)!!
        Host.idleUntil { count.text == "1 selected" }
        Host.row(newGroup, "Chand").performClick()
        Host.row(newGroup, "Chand").performClick()
        assertEquals("1 selected", count.text)
        Host.row(newGroup, "Chand").performClick()
        assertEquals("2 selected", count.text)
        click(newGroup, R.id.btnCreate)
        Host.idleUntil { shadowOf(newGroup).peekNextStartedActivity() != null }
        val aChat = Host.next(newGroup) as ChatActivity
        val uid = aChat.intent.getStringExtra("peer")!!.removePrefix("grp:")
        assertEquals("Trip", aChat.supportActionBar!!.title)
        assertEquals("3 members \u00b7 end-to-end encrypted", aChat.supportActionBar!!.subtitle)

        Host.use(bela)
        val bList = Host.next(Host.start())
        Host.idleUntil { Host.rows(bList).isNotEmpty() }
        assertEquals(listOf("👥", "Trip", "Tap to open group"), Host.texts(Host.row(bList, "Trip")))

        Host.use(asha)
        Host.send(aChat, "hello team")
        Host.idleUntil { MemoryStore.get("grp:$uid").isNotEmpty() }
        Host.use(bela)
        Host.poll { MemoryStore.get("grp:$uid").isNotEmpty() }
        assertEquals(listOf("👥", "Trip", "Asha: hello team"), Host.texts(Host.row(bList, "Trip")).take(3))
        Host.row(bList, "Trip").performClick()
        val bChat = Host.next(bList) as ChatActivity
        assertEquals(listOf("Asha", "hello team"), Host.texts(Host.rows(bChat).single()).take(2))

        Host.use(asha)
        Host.row(aChat, "hello team").performLongClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        Host.idleUntil { MemoryStore.get("grp:$uid").single().deleted }
        for (d in listOf(bela, chand)) {
            Host.use(d)
            runBlocking { Api.pullPending() }
            assertTrue(MemoryStore.get("grp:$uid").single().deleted)
        }

        Host.use(asha)
        shadowOf(aChat).clickMenuItem(R.id.action_group_info)
        val info = Host.next(aChat) as GroupInfoActivity
        Host.idleUntil { Host.rows(info).size == 3 }
        assertEquals(listOf("A", "Asha", "Admin · ${asha.phone}"), Host.texts(Host.row(info, "Asha")))
        assertEquals(listOf("C", "Chand", chand.phone), Host.texts(Host.row(info, "Chand")))
        click(info, R.id.btnAdd)
        confirm("+915000000099")
        Host.idleUntil { toast().startsWith("Fail: ") }
        click(info, R.id.btnAdd)
        confirm(dev.phone)
        Host.idleUntil { Host.rows(info).size == 4 }
        assertEquals("4 members", info.supportActionBar!!.subtitle)
        Host.send(aChat, "welcome dev")
        Host.idleUntil { MemoryStore.get("grp:$uid").size == 2 }

        Host.use(dev)
        runBlocking { Api.pullPending() }
        assertEquals(listOf("welcome dev"), MemoryStore.get("grp:$uid").map { it.text })
        val devInfo = Host.open(info.intent)
        click(devInfo, R.id.btnLeave)
        confirm()
        Host.idleUntil { devInfo.isFinishing }
        assertEquals(0, runBlocking { Api.listGroups() }.length())
    }

    @Test fun theFanOutSkipsTheSenderAndAFormerMembersMessageWaits() {
        val chand = Host.newDevice("+915000000013", "Chand")
        val bela = Host.newDevice("+915000000012", "Bela")
        Host.newDevice("+915000000011", "Asha")
        val uid = runBlocking { Api.createGroup("Trip", listOf(bela.phone, chand.phone)) }
        runBlocking { Api.sendGroupMessage(uid, "one") }
        assertEquals(0, Host.pending().getJSONArray("messages").length())

        Host.use(chand)
        runBlocking {
            Api.sendGroupMessage(uid, "from chand")
            Api.leaveGroup(uid)
        }
        Host.use(bela)
        runBlocking {
            Api.fetchGroup(uid)
            Api.pullPending()
        }
        assertEquals(listOf("one"), MemoryStore.get("grp:$uid").map { it.text })
        assertEquals(chand.phone, Host.pending().getJSONArray("messages").getJSONObject(0).getString("sender_phone"))
    }
}
