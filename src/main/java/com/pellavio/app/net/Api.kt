/*
 * Wraps the chat server's HTTP API in suspend functions that build authenticated JSON requests,
 * run them on the IO dispatcher and mirror the results into Prefs, MemoryStore and KeyManager.
 * Every call goes through req, which adds the stored bearer token, and exec, which turns a non-2xx
 * reply into ApiException. init must run before any request. Registration stores the token and
 * identity. Contact and group fetches fill the per-phone key and name cache that both send paths
 * encrypt with, and pullPending decrypts incoming items, files them by inbox key and acknowledges
 * only the ones it stored.
 */
package com.pellavio.app.net

import android.content.Context
import android.util.Base64
import com.pellavio.app.crypto.Crypto
import com.pellavio.app.crypto.KeyManager
import com.pellavio.app.store.MemoryStore
import com.pellavio.app.store.Prefs
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Thin HTTP client for the secure-chat API.
 *
 * Group wire notes:
 *  • Send: each member's public_key comes from the cached group descriptor;
 *    we encrypt per recipient and ship {recipient_phone, ciphertext} for
 *    each member except ourselves.
 *  • Receive: /messages/pending items carry sender_phone and an optional
 *    group_uid. Every item is decrypted with our own key, group or not.
 */
object Api {

    /**
     * Assigned only by init, so any request made before init throws because the property is still
     * unset.
     */
    private lateinit var http: OkHttpClient
    /**
     * Media type for every request body, including the zero-length bodies req attaches.
     */
    val JSON = "application/json; charset=utf-8".toMediaType()

    fun init(ctx: Context) {
        // Connecting gives up after 15 seconds, and reads and writes after 30 each. Calling init
        // again replaces the client.
        http = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    // ---- low-level ----
    private fun req(path: String, body: JSONObject? = null, method: String = if (body == null) "GET" else "POST"): Request {
        // The path is appended as is, so it must start with a slash: "/groups" becomes base()
        // followed by "/groups".
        val url = base() + path
        val b = Request.Builder().url(url)
        // The header is added only once verifyRegister has saved a token. Before that, requests go
        // out without it.
        Prefs.jwt?.let { b.header("Authorization", "Bearer $it") }
        // A non-GET call without a body gets a zero-length body, because OkHttp rejects POST and
        // similar methods that have no body at all.
        if (body != null) b.method(method, body.toString().toRequestBody(JSON))
        else if (method != "GET") b.method(method, ByteArray(0).toRequestBody(JSON))
        return b.build()
    }

    /**
     * The blocking call runs on the IO dispatcher, so callers may suspend from the main thread.
     */
    private suspend fun exec(r: Request): JSONObject = withContext(Dispatchers.IO) {
        http.newCall(r).execute().use { resp ->
            val txt = resp.body?.string()
            // A missing, empty or non-JSON body becomes an empty object rather than an error, so a
            // successful call with no body still returns.
            val j = try { JSONObject(txt ?: "") } catch (e: Exception) { JSONObject() }
            // The server's "error" field becomes the message. If it is absent, for example a 502
            // with an HTML body, the message is "http 502".
            if (!resp.isSuccessful) throw ApiException(resp.code, j.optString("error", "http ${resp.code}"))
            j
        }
    }

    /**
     * code holds the HTTP status, or 404 when sendMessage still has no key after fetching.
     */
    class ApiException(val code: Int, message: String) : RuntimeException(message)

    // ---- registration / keys ----

    suspend fun requestOtp(phone: String): JSONObject =
        exec(req("/register-request-otp", JSONObject().put("phone", phone)))

    suspend fun verifyRegister(phone: String, otp: String, name: String): JSONObject {
        val r = req("/register-verify",
            JSONObject()
                .put("phone", phone)
                .put("otp", otp)
                .put("display_name", name)
                .put("public_key", KeyManager.publicKeyBase64())
        )
        val j = exec(r)
        /**
         * exec throws on failure, so the token and identity below are saved only after a
         * successful registration.
         */
        Prefs.jwt = j.getString("token")
        Prefs.myPhone = phone
        Prefs.myName = name
        return j
    }

    // ---- contacts ----

    suspend fun fetchContactKey(phone: String): JSONObject {
        val r = req("/contacts/${phone.trim()}/key")
        val j = exec(r)
        // Key and name are cached under phone as passed in, while the URL uses the trimmed form. A
        // blank display_name is passed on as null.
        Prefs.setContactKey(phone, j.getString("public_key"))
        val name = j.optString("display_name").ifBlank { null }
        Prefs.setContactName(phone, name)
        return j
    }

    // ---- 1-on-1 messaging ----

    suspend fun sendMessage(recipientPhone: String, plaintext: String): MemoryStore.Message {
        // The cached key is tried first. Otherwise the key is fetched, which caches it, and the
        // cache is read again, failing with a 404 ApiException if it is still empty.
        val theirKey = Prefs.contactKey(recipientPhone)
            ?: fetchContactKey(recipientPhone).let { Prefs.contactKey(recipientPhone) ?: throw ApiException(404, "contact not registered") }
        // A fresh random id for each send, which deleteForAll later uses to refer to this message.
        val clientMsgId = UUID.randomUUID().toString()
        val ct = Crypto.encryptFor(theirKey, plaintext.toByteArray(Charsets.UTF_8))
        val r = req("/messages/send",
            JSONObject()
                .put("client_msg_id", clientMsgId)
                .put("recipient_phone", recipientPhone)
                .put("ciphertext", Base64.encodeToString(ct, Base64.NO_WRAP))
                .put("msg_type", "text")
        )
        exec(r)
        // The local copy is stored only after the server accepts the send, since a failed exec
        // throws first.
        val m = MemoryStore.Message(clientMsgId, recipientPhone, true, plaintext)
        MemoryStore.add(m)
        return m
    }

    /**
     * Pulls pending messages + tombstones.
     * Decrypt quietly — one tampered ciphertext must NOT wedge the rest:
     * a message that fails to decrypt is skipped and not acked.
     *
     * Persists sender_name and group_uid as part of the Message so the UI can
     * render the sender bubble on group messages.
     */
    suspend fun pullPending() {
        val r = req("/messages/pending")
        val j = exec(r)
        // An absent messages array is treated as empty.
        val arr = j.optJSONArray("messages") ?: JSONArray()
        val ids = ArrayList<Long>()
        for (i in 0 until arr.length()) {
            val m = arr.getJSONObject(i)
            val sid = m.getLong("server_msg_id")
            val sender = m.getString("sender_phone")
            // optString yields an empty string for a missing field, and ifBlank maps that to null.
            val senderName = m.optString("sender_name").ifBlank { null }
            val cid = m.getString("client_msg_id")
            val ct = m.getString("ciphertext")
            val groupUid = m.optString("group_uid").ifBlank { null }
            try {
                // Every item is decrypted with our own key. A Base64 or decryption failure jumps
                // to the catch below and leaves the item unacked.
                val pt = Crypto.decryptForMe(Base64.decode(ct, Base64.NO_WRAP))
                val text = String(pt, Charsets.UTF_8)
                Prefs.setContactName(sender, senderName)
                // Side-effect: stash sender's key if we don't have it yet so
                // future replies don't have to fetch.
                if (Prefs.contactKey(sender) == null) {
                    // A failed key lookup is ignored so it cannot stop the message from being
                    // stored.
                    try { fetchContactKey(sender) } catch (_: Exception) {}
                }
                // The descriptor is fetched when the group is unknown or the sender is missing
                // from the cached member list, so a newly added member is checked against fresh
                // data.
                if (groupUid != null && (Prefs.getGroup(groupUid) == null || !isGroupMember(groupUid, sender))) {
                    // Cache group descriptor if we just got a message for an unknown group,
                    // or refresh it when the sender is not in our cached member list.
                    try { fetchGroup(groupUid) } catch (_: Exception) {}
                }
                // This is rechecked after the possible refresh. A sender still absent, or a group
                // whose fetch failed, leaves the item unstored and unacked.
                if (groupUid != null && !isGroupMember(groupUid, sender)) {
                    // Sender is not a member of that group; leave it un-acked.
                    continue
                }
                // Inbox key: by group_uid when present, else by sender.
                val inboxKey = if (groupUid != null) "grp:$groupUid" else sender
                // For example, group_uid "g1" files the message under "grp:g1", while a 1-on-1
                // message files under the sender's phone.
                MemoryStore.add(MemoryStore.Message(cid, inboxKey, false, text, senderPhone = sender, senderName = senderName))
                ids.add(sid)
            } catch (e: Exception) {
                // tampered or wrong recipient; we do NOT ack so the server keeps it.
                continue
            }
        }
        if (ids.isNotEmpty()) {
            // One ack call covers all stored items. If it throws, the deletes below are not
            // applied on this pass.
            exec(req("/messages/ack", JSONObject().put("server_msg_ids", JSONArray(ids))))
        }
        val tombs = j.optJSONArray("deletes") ?: JSONArray()
        for (i in 0 until tombs.length()) {
            // Each tombstone string goes to markDeleted as a message id, the same kind of id that
            // deleteForAll and groupDeleteForAll mark.
            MemoryStore.markDeleted(tombs.getString(i))
        }
    }

    /** User press "Delete for everyone" on a single 1-on-1 message. */
    suspend fun deleteForAll(clientMsgId: String) {
        exec(req("/messages/delete-for-all", JSONObject().put("client_msg_id", clientMsgId)))
        // The message is marked locally only after the server accepts the delete.
        MemoryStore.markDeleted(clientMsgId)
    }

    // ---- groups ----

    /** True when [phone] is listed in the cached descriptor of [groupUid]. */
    private fun isGroupMember(groupUid: String, phone: String): Boolean {
        // Reads only the cached descriptor and never fetches. No cached group or no members array
        // counts as not a member.
        val descriptor = Prefs.getGroup(groupUid) ?: return false
        val members = JSONObject(descriptor).optJSONArray("members") ?: return false
        for (i in 0 until members.length()) {
            if (members.getJSONObject(i).optString("phone") == phone) return true
        }
        return false
    }

    /** Cache the group descriptor + member pubkeys. */
    private fun cacheGroup(descriptor: JSONObject): String {
        val uid = descriptor.getString("group_uid")
        // The whole descriptor is stored as a string, which isGroupMember and sendGroupMessage
        // parse again.
        Prefs.setGroup(uid, descriptor.toString())
        // Also refresh the contactKey cache and names for every member.
        val members = descriptor.optJSONArray("members") ?: JSONArray()
        for (i in 0 until members.length()) {
            val m = members.getJSONObject(i)
            val ph = m.getString("phone")
            // Member keys overwrite the contact-key cache, so group descriptors and
            // fetchContactKey share one entry per phone.
            Prefs.setContactKey(ph, m.getString("public_key"))
            val n = m.optString("display_name").ifBlank { null }
            Prefs.setContactName(ph, n)
        }
        return uid
    }

    suspend fun createGroup(name: String, memberPhones: List<String>): String {
        val r = req("/groups/create",
            JSONObject().put("name", name).put("member_phones", JSONArray(memberPhones))
        )
        val j = exec(r)
        // Returns the group_uid taken from the server's reply.
        return cacheGroup(j)
    }

    suspend fun listGroups(): JSONArray {
        val r = req("/groups")
        val j = exec(r)
        // Returns the list without caching anything, and a missing array yields an empty one.
        return j.optJSONArray("groups") ?: JSONArray()
    }

    suspend fun fetchGroup(groupUid: String): JSONObject {
        val r = req("/groups/$groupUid")
        val j = exec(r)
        cacheGroup(j)
        return j
    }

    suspend fun addGroupMember(groupUid: String, phone: String) {
        val r = req("/groups/$groupUid/add-member", JSONObject().put("phone", phone))
        val j = exec(r)
        cacheGroup(j)
    }

    suspend fun leaveGroup(groupUid: String) {
        exec(req("/groups/$groupUid/leave", JSONObject()))
        // The cached descriptor is removed only after the server accepts the leave.
        Prefs.removeGroup(groupUid)
    }

    /**
     * Encrypt-and-fan-out.
     * We fetch (and cache) the group descriptor if we haven't seen it yet.
     */
    suspend fun sendGroupMessage(groupUid: String, plaintext: String): MemoryStore.Message {
        // A cached descriptor is used as is, so members added since the last fetch get no copy
        // until it is refreshed.
        val cached = Prefs.getGroup(groupUid)?.let { JSONObject(it) }
            ?: fetchGroup(groupUid)
        val memberList = cached.getJSONArray("members")
        // Our own phone as saved at registration.
        val myPhone = Prefs.myPhone
        // One id covers the whole fan-out, and groupDeleteForAll later uses it.
        val groupClientMsgId = UUID.randomUUID().toString()
        val blobs = JSONArray()
        // Encrypt for every member EXCEPT the sender.
        for (i in 0 until memberList.length()) {
            val m = memberList.getJSONObject(i)
            val theirPhone = m.getString("phone")
            // Skipping our own phone means a group of three that includes us yields two blobs,
            // each encrypted separately with that member's key.
            if (theirPhone == myPhone) continue
            val theirKey = m.getString("public_key")
            val ct = Crypto.encryptFor(theirKey, plaintext.toByteArray(Charsets.UTF_8))
            blobs.put(JSONObject()
                .put("recipient_phone", theirPhone)
                .put("ciphertext", Base64.encodeToString(ct, Base64.NO_WRAP)))
        }
        val body = JSONObject()
            .put("client_msg_id", groupClientMsgId)
            .put("blobs", blobs)
        val r = req("/groups/$groupUid/send", body)
        exec(r)
        // Stored under the same "grp:" inbox key that pullPending uses for incoming group
        // messages.
        val m = MemoryStore.Message(
            peerKey = "grp:$groupUid",
            fromMe = true,
            text = plaintext,
            senderPhone = myPhone,
            senderName = Prefs.myName,
            groupClientMsgId = groupClientMsgId
        )
        MemoryStore.add(m)
        return m
    }

    suspend fun groupDeleteForAll(groupUid: String, groupClientMsgId: String) {
        exec(req("/groups/$groupUid/delete-for-all", JSONObject().put("group_client_msg_id", groupClientMsgId)))
        MemoryStore.markDeleted(groupClientMsgId)
    }

    suspend fun panicWipe() {
        // Any server error is swallowed, so the local wipe below still runs when offline.
        try { exec(req("/panic-wipe", JSONObject())) } catch (_: Exception) {}
        // Keys go first, then preferences including the token, then the messages held in memory.
        KeyManager.destroy()
        Prefs.clearAll()
        MemoryStore.wipe()
    }

    /** The server address: the "pellavio.server" setting, else the production server. */
    fun base(): String = System.getProperty("pellavio.server") ?: "https://chat.example.com/api"
}
