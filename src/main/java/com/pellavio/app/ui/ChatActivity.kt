/*
 * Shows one chat thread, which is a group thread when the key passed in the "peer" extra starts
 * with "grp:" and a one-to-one thread otherwise. Messages come from MemoryStore and the whole list
 * is re-rendered each time its threadUpdates LiveData fires. Sends, deletes and group fetches run
 * through Api in lifecycle-bound coroutines; their failures show as toasts or are dropped. Between
 * onStart and onStop a loop calls Api.pullPending every 2.5 seconds.
 */
package com.pellavio.app.ui

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pellavio.app.R
import com.pellavio.app.databinding.ActivityChatBinding
import com.pellavio.app.net.Api
import com.pellavio.app.store.MemoryStore
import com.pellavio.app.store.Prefs
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChatActivity : AppCompatActivity() {
    private lateinit var b: ActivityChatBinding
    private lateinit var peerKey: String   // contact key for 1:1, "grp:<uid>" for group
    private val adapter = MsgAdapter()
    private var pollJob: kotlinx.coroutines.Job? = null

    /**
     * For a key such as "grp:abc", groupUid yields "abc"; for a one-to-one key removePrefix leaves
     * it unchanged, so groupUid only means something when isGroup is true.
     */
    private val isGroup: Boolean get() = peerKey.startsWith("grp:")
    private val groupUid: String get() = peerKey.removePrefix("grp:")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityChatBinding.inflate(layoutInflater); setContentView(b.root)
        // Without the extra the activity finishes and returns at once, so no other setup in
        // onCreate runs.
        peerKey = intent.getStringExtra("peer") ?: run { finish(); return }
        setSupportActionBar(b.toolbar); supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarInfo()

        // stackFromEnd keeps a short thread pinned to the bottom of the list, as chats expect.
        b.rv.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        b.rv.adapter = adapter

        intent.getStringExtra("prefill_text")?.takeIf { it.isNotBlank() }?.let { b.etInput.setText(it) }

        b.btnSend.setOnClickListener {
            val text = b.etInput.text.toString(); if (text.isBlank()) return@setOnClickListener
            b.etInput.setText("")
            lifecycleScope.launch {
                try {
                    // Group sends take the uid without its prefix; one-to-one sends take the full
                    // peer key.
                    if (isGroup) Api.sendGroupMessage(groupUid, text) else Api.sendMessage(peerKey, text)
                } catch (e: Exception) { toast("Send fail: ${e.message}") }
            }
        }
        // Every update reloads, since LiveData may merge quick posts into the last thread's key;
        // messages that arrive while the screen shows are marked read.
        MemoryStore.threadUpdates.observe(this) { refresh(); if (MemoryStore.unreadCount(peerKey) > 0) MemoryStore.markAllRead(peerKey) }
        // Renders and clears unread right away instead of waiting for the observer's first
        // callback.
        refresh()
        MemoryStore.markAllRead(peerKey)

        if (isGroup) {
            // setToolbarInfo reads the group from Prefs again after the fetch; if the fetch
            // throws, the toolbar keeps what it already shows.
            lifecycleScope.launch {
                // refresh group roster for toolbar info
                try { Api.fetchGroup(groupUid); setToolbarInfo() } catch (e: Exception) {}
            }
        }
    }

    private fun setToolbarInfo() {
        if (isGroup) {
            // With no stored group the title falls back to "Group" and the count to 0. A stored
            // group with no "name" gives an empty title, because optString returns "" rather than
            // null.
            val g = Prefs.getGroup(groupUid)?.let { org.json.JSONObject(it) }
            supportActionBar?.title = g?.optString("name") ?: "Group"
            val n = g?.optJSONArray("members")?.length() ?: 0
            supportActionBar?.subtitle = "$n members \u00b7 end-to-end encrypted"
        } else {
            supportActionBar?.title = Prefs.contactName(peerKey) ?: peerKey
            supportActionBar?.subtitle = "end-to-end encrypted"
        }
    }

    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        // Only groups get a menu, so the group-info item can be chosen only when groupUid is
        // valid.
        if (isGroup) menuInflater.inflate(R.menu.chat_group, menu)
        return true
    }
    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean =
        if (item.itemId == R.id.action_group_info) {
            startActivity(android.content.Intent(this, GroupInfoActivity::class.java).putExtra("group_uid", groupUid))
            true
        } else super.onOptionsItemSelected(item)
    override fun onSupportNavigateUp(): Boolean { finish(); return true }

    override fun onStart() {
        super.onStart()
        // Errors are swallowed and the loop still waits 2500 ms before the next pull. A new job
        // starts on each onStart and onStop cancels it, so at most one runs while the screen is
        // visible.
        pollJob = lifecycleScope.launch { while (!isFinishing && !isDestroyed) { try { Api.pullPending() } catch (e: Exception) {} ; delay(2500) } }
    }
    override fun onStop() { super.onStop(); pollJob?.cancel() }

    private fun refresh() { adapter.submit(MemoryStore.get(peerKey)); b.rv.scrollToPosition(adapter.itemCount - 1) }
    private fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

    /**
     * "Delete for everyone" is offered only for messages the user sent.
     */
    private fun showMsgOptions(m: MemoryStore.Message) {
        val opts = mutableListOf("Copy", "Delete for me")
        if (m.fromMe) opts.add("Delete for everyone")
        AlertDialog.Builder(this).setItems(opts.toTypedArray()) { _, which ->
            when (opts[which]) {
                "Copy" -> { (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                            .setPrimaryClip(ClipData.newPlainText("msg", m.text)); toast("Copied") }
                "Delete for me" -> MemoryStore.markDeleted(m.clientId)
                "Delete for everyone" -> lifecycleScope.launch {
                    try {
                        val gid = m.groupClientMsgId
                        // A group message without a groupClientMsgId falls through to the
                        // one-to-one deleteForAll by clientId.
                        if (isGroup && gid != null) Api.groupDeleteForAll(groupUid, gid)
                        else Api.deleteForAll(m.clientId)
                    } catch (e: Exception) { toast("Fail: ${e.message}") }
                }
            }
        }.show()
    }

    inner class MsgAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<MemoryStore.Message> = emptyList()
        fun submit(l: List<MemoryStore.Message>) { items = l; notifyDataSetChanged() }
        /**
         * Type 1 means outgoing and 0 means incoming; onCreateViewHolder uses the same mapping to
         * pick the layout.
         */
        override fun getItemViewType(position: Int) = if (items[position].fromMe) 1 else 0
        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(
                if (viewType == 1) R.layout.item_msg_out else R.layout.item_msg_in, parent, false)
            return object : RecyclerView.ViewHolder(v) {}
        }
        override fun onBindViewHolder(h: RecyclerView.ViewHolder, pos: Int) {
            val m = items[pos]
            val tv = h.itemView.findViewById<TextView>(R.id.tvText)
            val time = h.itemView.findViewById<TextView>(R.id.tvTime)
            // Nullable because a layout may lack tvSender. The sender shows only on incoming group
            // messages and falls back to phone, then to an empty string.
            val sender = h.itemView.findViewById<TextView?>(R.id.tvSender)
            if (isGroup && !m.fromMe && sender != null) {
                sender.visibility = android.view.View.VISIBLE
                sender.text = m.senderName ?: m.senderPhone ?: ""
            } else sender?.visibility = android.view.View.GONE
            // Both branches set the typeface because holders are recycled, and a reused holder
            // would otherwise keep the italic style.
            if (m.deleted) { tv.text = "\uD83D\uDEAB This message was deleted"; tv.setTypeface(null, android.graphics.Typeface.ITALIC) }
            else { tv.text = m.text; tv.setTypeface(null, android.graphics.Typeface.NORMAL) }
            // The timestamp is treated as epoch milliseconds, and a new formatter is built on
            // every bind.
            time.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(m.timestamp))
            // A long press on a deleted message is still consumed but opens no options.
            h.itemView.setOnLongClickListener { if (m.deleted) true else { showMsgOptions(m); true } }
        }
    }
}
