/*
 * Shows the user's conversation list by merging the threads held in MemoryStore with group ids
 * saved in Prefs. Each merged entry pairs a thread id with its latest message, or null, and is
 * handed to ThreadAdapter. The list is rebuilt whenever MemoryStore.threadUpdates fires and once
 * more after onStart syncs groups from the server. Between onStart and onStop, a coroutine calls
 * Api.pullPending every three seconds, and onStop cancels that job.
 */
package com.pellavio.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pellavio.app.R
import com.pellavio.app.databinding.ActivityChatListBinding
import com.pellavio.app.net.Api
import com.pellavio.app.store.MemoryStore
import com.pellavio.app.store.Prefs
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class ChatListActivity : AppCompatActivity() {

    private lateinit var b: ActivityChatListBinding
    private val adapter = ThreadAdapter()
    private var pollJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityChatListBinding.inflate(layoutInflater)
        setContentView(b.root)
        setSupportActionBar(b.toolbar)

        b.rv.layoutManager = LinearLayoutManager(this)
        b.rv.adapter = adapter

        b.fab.setOnClickListener { showNewMenu() }

        // LiveData only delivers to this observer while the activity is at least started, so the
        // direct refresh below draws the list right away.
        MemoryStore.threadUpdates.observe(this, Observer { refresh() })
        refresh()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.chat_list, menu); return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_settings -> { startActivity(Intent(this, SettingsActivity::class.java)); true }
        R.id.action_new_chat -> { startActivity(Intent(this, ContactsActivity::class.java)); true }
        R.id.action_new_group -> { startActivity(Intent(this, NewGroupActivity::class.java)); true }
        else -> super.onOptionsItemSelected(item)
    }

    private fun showNewMenu() {
        AlertDialog.Builder(this)
            .setItems(arrayOf("New chat", "New group")) { _, which ->
                when (which) {
                    0 -> startActivity(Intent(this, ContactsActivity::class.java))
                    1 -> startActivity(Intent(this, NewGroupActivity::class.java))
                }
            }.show()
    }

    override fun onStart() {
        super.onStart()
        // Fetch our groups from the server, refresh the list, and poll for messages meanwhile.
        lifecycleScope.launch {
            try {
                val arr = Api.listGroups()
                for (i in 0 until arr.length()) {
                    val uid = arr.getJSONObject(i).getString("group_uid")
                    // A failure on one group is swallowed so the remaining groups still load,
                    // while a failure in listGroups skips the whole loop; in both cases refresh
                    // still runs on what is stored.
                    try { Api.fetchGroup(uid) } catch (_: Exception) { /* ignore one bad group */ }
                }
            } catch (_: Exception) { /* fall back to whatever's stored */ }
            refresh()
        }
        // The job is kept so onStop can cancel it, and each onStart starts a fresh one, so at most
        // one poll loop runs at a time.
        pollJob = lifecycleScope.launch {
            // This calls the activity's own isActive below, which checks finishing or destroyed
            // state, not the coroutine's; cancellation ends the loop by interrupting the delay.
            while (isActive()) {
                try { Api.pullPending() } catch (_: Exception) {}
                delay(3000)
            }
        }
    }
    override fun onStop() { super.onStop(); pollJob?.cancel() }

    private fun isActive(): Boolean = !isFinishing && !isDestroyed

    /**
     * The result is the stored threads, followed by saved groups that have no thread yet, each
     * paired with a null message.
     */
    private fun refresh() {
        val threads = MemoryStore.threadsList().toMutableList()
        // also include groups with no messages yet
        val existing = threads.map { it.first }.toMutableSet()
        for (uid in Prefs.listGroupUids()) {
            // For example, uid "abc" becomes "grp:abc", which must match the id form MemoryStore
            // uses for group threads, or the group would be listed twice.
            val tid = "grp:$uid"
            if (tid !in existing) threads.add(tid to null)
        }
        b.emptyState.visibility = if (threads.isEmpty()) View.VISIBLE else View.GONE
        adapter.submit(threads)
    }

    inner class ThreadAdapter : RecyclerView.Adapter<ThreadAdapter.VH>() {
        private var items: List<Pair<String, MemoryStore.Message?>> = emptyList()
        /**
         * The whole list is replaced and every row is rebound, with no diffing.
         */
        fun submit(l: List<Pair<String, MemoryStore.Message?>>) { items = l; notifyDataSetChanged() }

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val name: TextView = v.findViewById(R.id.tvName)
            val last: TextView = v.findViewById(R.id.tvLast)
            val time: TextView = v.findViewById(R.id.tvTime)
            val badge: TextView = v.findViewById(R.id.tvBadge)
            val avatar: TextView = v.findViewById(R.id.tvAvatar)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_thread, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(h: VH, pos: Int) {
            val (tid, last) = items[pos]
            val isGroup = tid.startsWith("grp:")
            val title: String
            if (isGroup) {
                val uid = tid.removePrefix("grp:")
                // The title comes from the "name" field of the stored group JSON, and a missing
                // group or a blank name falls back to "Group".
                title = Prefs.getGroup(uid)?.let { JSONObject(it).optString("name") }.orEmpty().ifBlank { "Group" }
                h.avatar.text = "👥"
            } else {
                // show the saved contact name if any, else the peer id
                title = Prefs.contactName(tid) ?: tid
                // The avatar shows the first character of the title in upper case, so "bob" shows
                // "B".
                h.avatar.text = title.take(1).uppercase()
            }
            h.name.text = title
            // The branch order matters: a deleted message shows the deleted text even when it was
            // sent by the user.
            h.last.text = when {
                last == null -> if (isGroup) "Tap to open group" else "…"
                last.deleted -> "🚫 Message deleted"
                last.fromMe -> "You: ${last.text}"
                isGroup -> {
                    // The sender name is preferred, then the phone; if both are missing, the text
                    // is shown with no prefix.
                    val who = last.senderName ?: last.senderPhone ?: ""
                    if (who.isNotBlank()) "$who: ${last.text}" else last.text
                }
                else -> last.text
            }
            h.time.text = last?.let {
                // The timestamp is read as epoch milliseconds and shows only the hour and minute,
                // with no date.
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it.timestamp))
            } ?: ""
            val unread = MemoryStore.unreadCount(tid)
            if (unread > 0) { h.badge.visibility = View.VISIBLE; h.badge.text = unread.toString() } else h.badge.visibility = View.GONE
            h.itemView.setOnClickListener {
                // The extra carries the full thread id, including any "grp:" prefix.
                startActivity(Intent(this@ChatListActivity, ChatActivity::class.java).putExtra("peer", tid))
            }
        }
    }
}
