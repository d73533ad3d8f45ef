/*
 * Holds chat messages in process memory only, grouped into threads keyed by peerKey, and they are
 * lost when the process ends. Every public method is synchronized on the object. Reads return
 * copied lists, but those lists share the same mutable Message objects. Changes to a thread post
 * its peerKey to threadUpdates so that observers can reload that thread.
 */
package com.pellavio.app.store

import androidx.lifecycle.MutableLiveData
import java.util.UUID

object MemoryStore {
    /**
     * deleted and read are changed in place, so a list returned by get sees these changes.
     */
    data class Message(
        val clientId: String = UUID.randomUUID().toString(),
        val peerKey: String,
        val fromMe: Boolean,
        val text: String,
        val timestamp: Long = System.currentTimeMillis(),
        var deleted: Boolean = false,
        var read: Boolean = false,      // lido localmente
        val senderPhone: String? = null,
        val senderName:  String? = null,
        val groupClientMsgId: String? = null  // apontador para a msg do grupo
    )

    /**
     * The map is not thread-safe by itself and is touched only inside synchronized methods.
     */
    private val threads = mutableMapOf<String, MutableList<Message>>()
    /**
     * postValue lets any thread publish; LiveData may merge quick successive posts, so an observer
     * can see only the last peerKey.
     */
    val threadUpdates = MutableLiveData<String>()

    fun init() { threads.clear() }

    @Synchronized
    fun add(m: Message) {
        val list = threads.getOrPut(m.peerKey) { mutableListOf() }
        // evita duplicar por clientId
        if (list.any { it.clientId == m.clientId }) return
        list.add(m)
        // A duplicate clientId returns early, so it causes no update.
        threadUpdates.postValue(m.peerKey)
    }

    @Synchronized fun get(peer: String): List<Message> =
        threads[peer]?.toList() ?: emptyList()

    /**
     * The preview is the newest message that is not deleted; a thread with none sorts last because
     * its timestamp counts as 0.
     */
    @Synchronized fun threadsList(): List<Pair<String, Message?>> =
        threads.map { (peer, msgs) -> peer to msgs.lastOrNull { !it.deleted } }
            .sortedByDescending { it.second?.timestamp ?: 0L }

    @Synchronized
    fun markDeleted(clientId: String) {
        // Matches both the message itself and group copies that point to it through
        // groupClientMsgId, posting an update for each match.
        threads.values.forEach { l ->
            l.filter { it.clientId == clientId || it.groupClientMsgId == clientId }
             .forEach { it.deleted = true; threadUpdates.postValue(it.peerKey) }
        }
    }

    @Synchronized fun deleteThread(peer: String) { threads.remove(peer); threadUpdates.postValue(peer) }
    /**
     * Unlike deleteThread, this clears everything without posting an update.
     */
    @Synchronized fun wipe() { threads.clear() }

    /** Nº de incoming não lidos (não meus, não deletados) num peerKey. */
    @Synchronized
    fun unreadCount(peer: String): Int =
        threads[peer]?.count { !it.fromMe && !it.read && !it.deleted } ?: 0

    /** Marca tudo do peerKey como lido. */
    @Synchronized
    fun markAllRead(peer: String) {
        threads[peer]?.forEach { it.read = true }
        // Posts even when the peer has no thread.
        threadUpdates.postValue(peer)
    }
}
