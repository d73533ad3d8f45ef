package com.pellavio.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.io.PrintStream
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

    /** Runs the main looper, with the IO threads' work coming back to it, until [done] holds. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The visible texts of a screen, top to bottom. */
    fun describe(a: Activity): String = texts(a.window.decorView).joinToString(" | ")

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.ifEmpty { v.hint ?: "" }.toString()).filter { it.isNotEmpty() }
        else -> emptyList()
    }
}
