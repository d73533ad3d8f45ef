/*
 * Shows a group's name, member count and members from a JSON string kept in Prefs, and lets the
 * user add a member by phone or leave the group through Api. refresh reads only Prefs, never the
 * network, so each Api call is followed by refresh to redraw from whatever is stored under this
 * group's uid. The activity closes at once if it was started without a group_uid extra.
 */
package com.pellavio.app.ui

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pellavio.app.R
import com.pellavio.app.databinding.ActivityGroupInfoBinding
import com.pellavio.app.net.Api
import com.pellavio.app.store.Prefs
import kotlinx.coroutines.launch
import org.json.JSONObject

class GroupInfoActivity: AppCompatActivity() {
    private lateinit var b: ActivityGroupInfoBinding
    private lateinit var groupUid: String
    private val adapter = MembersAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityGroupInfoBinding.inflate(layoutInflater); setContentView(b.root)
        setSupportActionBar(b.toolbar); supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Without a uid nothing can load, so the activity finishes, and return leaves onCreate
        // before any listeners or the list are set up.
        groupUid = intent.getStringExtra("group_uid") ?: run { finish(); return }
        b.rv.layoutManager = LinearLayoutManager(this); b.rv.adapter = adapter

        b.btnAdd.setOnClickListener {
            val input = EditText(this).apply { hint = "+91XXXXXXXXXX" }
            AlertDialog.Builder(this).setTitle("Add member").setView(input)
                .setPositiveButton("Add") { _, _ ->
                    val p = input.text.toString().trim(); if (p.isEmpty()) return@setPositiveButton
                    lifecycleScope.launch {
                        // refresh runs only after addGroupMember returns; an exception skips both
                        // refresh and the success toast.
                        try { Api.addGroupMember(groupUid, p); refresh(); toast("Added") } catch (e: Exception) { toast("Fail: ${e.message}") }
                    }
                }.setNegativeButton("Cancel", null).show()
        }
        b.btnLeave.setOnClickListener {
            AlertDialog.Builder(this).setTitle("Leave group?").setPositiveButton("Leave") { _, _ ->
                lifecycleScope.launch {
                    // The screen closes only when leaveGroup succeeds; on failure it stays open.
                    try { Api.leaveGroup(groupUid); finish() } catch (e: Exception) { toast("Fail: ${e.message}") }
                }
            }.setNegativeButton("Cancel", null).show()
        }

        refresh()
        // Show stored data right away, then redraw once the group has been fetched; fetch errors are ignored
        lifecycleScope.launch { try { Api.fetchGroup(groupUid); refresh() } catch (_: Exception) {} }
    }
    override fun onSupportNavigateUp(): Boolean { finish(); return true }

    private fun refresh() {
        // With no stored group, the title, subtitle and list keep whatever they showed before.
        val raw = Prefs.getGroup(groupUid) ?: return
        val g = JSONObject(raw)
        supportActionBar?.title = g.optString("name")
        // A group without a members array still updates the title but leaves the subtitle and list
        // unchanged.
        val members = g.optJSONArray("members") ?: return
        supportActionBar?.subtitle = "${members.length()} members"
        val list = (0 until members.length()).map { members.getJSONObject(it) }
        adapter.submit(list)
    }

    private fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

    inner class MembersAdapter: RecyclerView.Adapter<MembersAdapter.VH>() {
        private var items: List<JSONObject> = emptyList()
        // The whole list is swapped and every row redrawn; there is no diffing.
        fun submit(l: List<JSONObject>) { items = l; notifyDataSetChanged() }
        inner class VH(v: android.view.View): RecyclerView.ViewHolder(v) {
            val name: TextView = v.findViewById(R.id.tvName); val avatar: TextView = v.findViewById(R.id.tvAvatar)
            /**
             * The thread-row layout is reused, with its tvLast view holding the role and phone.
             */
            val role: TextView = v.findViewById(R.id.tvLast)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_thread, parent, false))
        override fun getItemCount() = items.size
        override fun onBindViewHolder(h: VH, pos: Int) {
            val m = items[pos]; val phone = m.getString("phone"); val dn = m.optString("display_name")
            // The display name wins unless blank, then the contact name, then the phone. For
            // example, {"phone":"+15550100","display_name":""} with no stored contact shows
            // "+15550100" and avatar "+".
            val name = dn.ifBlank { Prefs.contactName(phone) ?: phone }
            h.name.text = name; h.avatar.text = name.take(1).uppercase()
            h.role.text = if (m.optBoolean("is_admin", false)) "Admin · $phone" else phone
        }
    }
}
