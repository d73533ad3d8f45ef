package com.pellavio.app

import com.pellavio.app.store.MemoryStore
import com.pellavio.app.store.MemoryStore.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HostRunner::class)
class MemoryStoreTest {
    @Test fun keepsOneCopyPerClientIdAndCountsUnreadIncoming() {
        MemoryStore.add(Message("m1", "+91a", false, "hi"))
        MemoryStore.add(Message("m1", "+91a", false, "hi again"))
        MemoryStore.add(Message("m2", "+91a", true, "mine"))
        MemoryStore.add(Message("m3", "+91a", false, "gone"))
        MemoryStore.markDeleted("m3")
        assertEquals(listOf("hi", "mine", "gone"), MemoryStore.get("+91a").map { it.text })
        assertEquals(1, MemoryStore.unreadCount("+91a"))
        MemoryStore.markAllRead("+91a")
        assertEquals(0, MemoryStore.unreadCount("+91a"))
    }

    @Test fun aGroupDeleteReachesEveryCopyAndThreadsSortNewestFirst() {
        MemoryStore.add(Message("g1", "grp:x", true, "to all", timestamp = 30, groupClientMsgId = "gm"))
        MemoryStore.add(Message("p1", "+91b", false, "old", timestamp = 10))
        MemoryStore.add(Message("p2", "+91c", false, "new", timestamp = 20))
        MemoryStore.add(Message("p3", "+91d", false, "deleted", timestamp = 40))
        MemoryStore.markDeleted("p3")
        assertEquals(listOf("grp:x", "+91c", "+91b", "+91d"), MemoryStore.threadsList().map { it.first })
        MemoryStore.markDeleted("gm")
        assertTrue(MemoryStore.get("grp:x").single().deleted)
        assertFalse(MemoryStore.get("+91b").single().deleted)
        assertEquals(listOf("+91c", "+91b"), MemoryStore.threadsList().take(2).map { it.first })
    }
}
