/*
 * Keeps the session values, contact keys and names, and group JSON in one private
 * SharedPreferences file, with a key prefix for each kind of entry. init must run before any other
 * member, because every accessor reads the lateinit sp.
 */
package com.pellavio.app.store

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    private lateinit var sp: SharedPreferences
    fun init(ctx: Context) { sp = ctx.getSharedPreferences("securechat", Context.MODE_PRIVATE) }

    /**
     * apply() writes to memory at once and to disk in the background.
     */
    var jwt: String?  get() = sp.getString("jwt", null); set(v) = sp.edit().putString("jwt", v).apply()
    var myPhone: String? get() = sp.getString("phone", null); set(v) = sp.edit().putString("phone", v).apply()
    var myName: String?  get() = sp.getString("name", null); set(v) = sp.edit().putString("name", v).apply()

    fun contactKey(phone: String): String? = sp.getString("pk:$phone", null)
    fun setContactKey(phone: String, base64: String) = sp.edit().putString("pk:$phone", base64).apply()
    fun contactName(phone: String): String? = sp.getString("name:$phone", null)
    /**
     * Passing a null name removes the "name:" entry.
     */
    fun setContactName(phone: String, name: String?) = sp.edit().putString("name:$phone", name).apply()
    /**
     * Only "pk:" keys count, so "pk:555" yields "555", and a contact with just a name is left out.
     */
    fun listContacts(): List<String> = sp.all.keys.filter { it.startsWith("pk:") }.map { it.removePrefix("pk:") }

    fun setGroup(groupUid: String, json: String) = sp.edit().putString("grp:$groupUid", json).apply()
    fun getGroup(groupUid: String): String? = sp.getString("grp:$groupUid", null)
    fun listGroupUids(): List<String> = sp.all.keys.filter { it.startsWith("grp:") }.map { it.removePrefix("grp:") }
    fun removeGroup(groupUid: String) = sp.edit().remove("grp:$groupUid").apply()

    /**
     * Also erases jwt, phone and name.
     */
    fun clearAll() = sp.edit().clear().apply()
}
