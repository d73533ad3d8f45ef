package com.pellavio.app.ui

import android.content.Intent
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
import com.pellavio.app.databinding.ActivityContactsBinding
import com.pellavio.app.net.Api
import com.pellavio.app.store.Prefs
import kotlinx.coroutines.launch

/** New chat: the known contacts, adding one by phone, and opening a contact's chat. */
class ContactsActivity : AppCompatActivity() {
    private lateinit var b: ActivityContactsBinding
    private val contacts = mutableListOf<String>()
    private val adapter = ContactAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityContactsBinding.inflate(layoutInflater)
        setContentView(b.root)
        setSupportActionBar(b.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "New Chat"

        b.rv.layoutManager = LinearLayoutManager(this)
        b.rv.adapter = adapter
        refreshContacts()

        b.btnAdd.setOnClickListener {
            val phone = b.etPhone.text.toString().trim()
            if (phone.isEmpty()) return@setOnClickListener
            b.btnAdd.isEnabled = false
            lifecycleScope.launch {
                try {
                    Api.fetchContactKey(phone)
                    b.etPhone.setText("")
                    refreshContacts()
                } catch (e: Exception) { toast("Fail: ${e.message}") }
                finally { b.btnAdd.isEnabled = true }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean { finish(); return true }

    private fun refreshContacts() {
        contacts.clear(); contacts.addAll(Prefs.listContacts())
        adapter.notifyDataSetChanged()
    }
    private fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

    inner class ContactAdapter : RecyclerView.Adapter<ContactAdapter.VH>() {
        inner class VH(v: android.view.View) : RecyclerView.ViewHolder(v) {
            val name: TextView = v.findViewById(R.id.tvName)
            val avatar: TextView = v.findViewById(R.id.tvAvatar)
            val phone: TextView = v.findViewById(R.id.tvLast)
        }
        override fun onCreateViewHolder(parent: ViewGroup, vt: Int) =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_thread, parent, false))
        override fun getItemCount() = contacts.size
        override fun onBindViewHolder(h: VH, pos: Int) {
            val p = contacts[pos]
            val nm = Prefs.contactName(p) ?: p
            h.name.text = nm
            h.avatar.text = nm.take(1).uppercase()
            h.phone.text = p
            h.itemView.setOnClickListener {
                startActivity(Intent(this@ContactsActivity, ChatActivity::class.java).putExtra("peer", p))
            }
        }
    }
}
