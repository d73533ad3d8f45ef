/*
 * Builds a group from stored contacts. The user picks rows with checkboxes or adds a phone number,
 * which is accepted once Api.fetchContactKey succeeds. The group is then created on the server and
 * its chat is opened. The insertion-ordered selected set is the shared state: it drives each
 * checkbox, the count label and the member list sent to createGroup. The contacts list is refilled
 * from Prefs and backs the adapter.
 */
package com.pellavio.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pellavio.app.R
import com.pellavio.app.databinding.ActivityNewGroupBinding
import com.pellavio.app.net.Api
import com.pellavio.app.store.Prefs
import kotlinx.coroutines.launch

class NewGroupActivity : AppCompatActivity() {
    private lateinit var b: ActivityNewGroupBinding
    /**
     * Keeps selection order and ignores duplicates, so re-adding an already selected number
     * changes nothing.
     */
    private val selected = linkedSetOf<String>()
    private val contacts = mutableListOf<String>()
    private val adapter = PickAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityNewGroupBinding.inflate(layoutInflater)
        setContentView(b.root)
        setSupportActionBar(b.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "New Group"

        b.rv.layoutManager = LinearLayoutManager(this)
        b.rv.adapter = adapter
        refreshContacts()

        b.btnAddPhone.setOnClickListener {
            val phone = b.etAddPhone.text.toString().trim()
            if (phone.isEmpty()) return@setOnClickListener
            // Disabled while the request runs so repeated taps cannot start overlapping fetches;
            // the finally block re-enables it after success or failure.
            b.btnAddPhone.isEnabled = false
            lifecycleScope.launch {
                try {
                    // The result is discarded. The number is selected only if this call returns
                    // without throwing.
                    Api.fetchContactKey(phone)
                    b.etAddPhone.setText("")
                    selected += phone
                    refreshContacts()
                } catch (e: Exception) { toast("Fail: ${e.message}") }
                finally { b.btnAddPhone.isEnabled = true }
            }
        }

        b.btnCreate.setOnClickListener {
            val name = b.etGroupName.text.toString().trim()
            if (name.isEmpty()) { toast("Group name daaliye"); return@setOnClickListener }
            if (selected.isEmpty()) { toast("Kam se kam 1 member add karein"); return@setOnClickListener }
            // Stays disabled on success because the activity finishes; it is re-enabled only when
            // createGroup throws.
            b.btnCreate.isEnabled = false
            lifecycleScope.launch {
                try {
                    val gid = Api.createGroup(name, selected.toList())
                    // The peer extra is the returned id prefixed with "grp:", e.g. id 42 gives
                    // "grp:42". CLEAR_TOP drops activities above an existing ChatActivity in the
                    // task.
                    startActivity(Intent(this@NewGroupActivity, ChatActivity::class.java)
                        .putExtra("peer", "grp:$gid")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    finish()
                } catch (e: Exception) { toast("Fail: ${e.message}"); b.btnCreate.isEnabled = true }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean { finish(); return true }

    private fun refreshContacts() {
        // The whole list is replaced, so the adapter is told everything changed rather than given
        // item ranges.
        contacts.clear(); contacts.addAll(Prefs.listContacts())
        adapter.notifyDataSetChanged()
        b.tvCount.text = "${selected.size} selected"
    }
    private fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

    inner class PickAdapter : RecyclerView.Adapter<PickAdapter.VH>() {
        inner class VH(v: android.view.View) : RecyclerView.ViewHolder(v) {
            val name: TextView = v.findViewById(R.id.tvName)
            val avatar: TextView = v.findViewById(R.id.tvAvatar)
            val phone: TextView = v.findViewById(R.id.tvLast)
            val check: CheckBox = v.findViewById(R.id.chkPick)
        }
        override fun onCreateViewHolder(parent: ViewGroup, vt: Int) =
            VH(android.view.LayoutInflater.from(parent.context).inflate(R.layout.item_pick_contact, parent, false))
        override fun getItemCount() = contacts.size
        override fun onBindViewHolder(h: VH, pos: Int) {
            val p = contacts[pos]
            // Falls back to the raw phone number when Prefs holds no name for it.
            val nm = Prefs.contactName(p) ?: p
            h.name.text = nm
            h.avatar.text = nm.take(1).uppercase()
            h.phone.text = p
            // Clearing any checked-change listener first keeps the isChecked assignment below from
            // firing one left on a recycled holder.
            h.check.setOnCheckedChangeListener(null)
            h.check.isChecked = p in selected
            // Row and checkbox clicks both route here. A checkbox tap has already flipped the box,
            // so isChecked is re-read from the set to keep the view and the set matching.
            val toggle = {
                if (p in selected) selected.remove(p) else selected.add(p)
                h.check.isChecked = p in selected
                b.tvCount.text = "${selected.size} selected"
            }
            h.itemView.setOnClickListener { toggle() }
            h.check.setOnClickListener { toggle() }
        }
    }
}
