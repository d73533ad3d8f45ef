package com.pellavio.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pellavio.app.crypto.KeyManager
import com.pellavio.app.net.Api
import com.pellavio.app.store.MemoryStore
import com.pellavio.app.store.Prefs
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.security.KeyStore
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ChatServer

/** The host's side of the tests: launching the app as its launcher does, and running its looper. */
object Host {
    private val log = ByteArrayOutputStream()

    /** The chat server stand-in on loopback, which the app's server setting then points at. */
    val server: ChatServer by lazy {
        ChatServer(0, PrintStream(log, true)).also {
            it.start()
            System.setProperty("pellavio.server", it.address())
        }
    }

    /** The one-time code that the server's log gives for [phone], as a user reads it there. */
    fun otp(phone: String): String =
        Regex("OTP for ${Regex.escape(phone)}: (\\d+)").findAll(log.toString()).last().groupValues[1]

    /** Starts the server stand-in, then opens the activity that the launcher intent names in the manifest. */
    fun start(): Activity {
        server
        val app = RuntimeEnvironment.getApplication()
        return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    fun open(intent: Intent): Activity {
        val app = RuntimeEnvironment.getApplication()
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Opens the activity that [from] started last, as the system would. */
    fun next(from: Activity): Activity = open(shadowOf(from).nextStartedActivity!!)

    fun type(a: Activity, id: Int, text: String) = a.findViewById<TextView>(id)!!.setText(text)

    fun click(a: Activity, id: Int) = check(a.findViewById<View>(id)!!.performClick())

    /** Types [text] in a chat screen and taps send. */
    fun send(chat: Activity, text: String) {
        type(chat, R.id.etInput, text)
        click(chat, R.id.btnSend)
    }

    /** The rows of a screen's list, laid out. */
    fun rows(a: Activity): List<View> {
        val rv = a.findViewById<RecyclerView>(R.id.rv)!!
        // Its own width, and room for every row.
        val w = rv.width.takeIf { it > 0 } ?: 1080
        rv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.EXACTLY))
        rv.layout(rv.left, rv.top, rv.left + w, rv.top + 10_000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun row(a: Activity, text: String): View = rows(a).first { text in texts(it) }

    /** Lets the screens' polling run once: their timers fire and the pull comes back. */
    fun poll(done: () -> Boolean) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        idleUntil(done = done)
    }

    /** Runs the main looper, with the IO threads' work coming back to it, until [done] holds. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The visible texts of a screen, top to bottom. */
    fun describe(a: Activity): String = texts(a.window.decorView).joinToString(" | ")

    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.ifEmpty { v.hint ?: "" }.toString()).filter { it.isNotEmpty() }
        else -> emptyList()
    }

    /**
     * One user's phone. The process holds one app, so each device's preferences, key pair and
     * messages are swapped in while it is in use.
     */
    class Device(val phone: String) {
        var prefs: Map<String, *> = emptyMap<String, Any>()
        var key: java.security.Key? = null
        var cert: java.security.cert.Certificate? = null
        var messages: List<MemoryStore.Message> = emptyList()
    }

    private const val ALIAS = "securechat_master"
    private var current: Device? = null
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("securechat", Context.MODE_PRIVATE)
    private fun keyStore() = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /** A new phone with its own key pair, registered through Api under [name]; it stays in use. */
    fun newDevice(phone: String, name: String): Device {
        server
        save()
        prefs().edit().clear().commit()
        MemoryStore.wipe()
        KeyManager.destroy()
        KeyManager.init(RuntimeEnvironment.getApplication())
        runBlocking {
            Api.requestOtp(phone)
            Api.verifyRegister(phone, otp(phone), name)
        }
        return Device(phone).also { current = it }
    }

    /** Puts [d]'s state in the app, after keeping the state of the device in use. */
    fun use(d: Device) {
        save()
        prefs().edit().clear().apply { d.prefs.forEach { (k, v) -> putString(k, v as String) } }.commit()
        keyStore().setKeyEntry(ALIAS, d.key, null, arrayOf(d.cert))
        MemoryStore.wipe()
        d.messages.forEach(MemoryStore::add)
        current = d
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun save() {
        // Replies still on their way land in the device that asked.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }
        val d = current ?: return
        d.prefs = HashMap(prefs().all)
        d.key = keyStore().getKey(ALIAS, null)
        d.cert = keyStore().getCertificate(ALIAS)
        d.messages = MemoryStore.threadsList().flatMap { MemoryStore.get(it.first) }
    }

    /** What the server still holds for the device in use, read as Api reads it. */
    fun pending(): org.json.JSONObject {
        val req = okhttp3.Request.Builder().url(Api.base() + "/messages/pending").header("Authorization", "Bearer ${Prefs.jwt}").build()
        return okhttp3.OkHttpClient().newCall(req).execute().use { org.json.JSONObject(it.body!!.string()) }
    }
}
