/*
 * Runs a two-step phone sign-in: one button requests a one-time code and reveals the code box, and
 * the other submits the phone, code and name for verification. Each network call runs in
 * lifecycleScope with its button disabled until the call ends. Success, or a stored jwt at
 * creation, opens ChatListActivity and finishes this screen.
 */
package com.pellavio.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.pellavio.app.databinding.ActivityLoginBinding
import com.pellavio.app.net.Api
import com.pellavio.app.store.Prefs
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Already signed in: skip the login screen
        if (Prefs.jwt != null) { startChatList(); return }
        // The early return above leaves binding unset, so nothing on that path may touch it.
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnRequestOtp.setOnClickListener {
            val phone = binding.etPhone.text.toString().trim()
            if (phone.isEmpty()) { toast("Phone daaliye"); return@setOnClickListener }
            binding.btnRequestOtp.isEnabled = false
            lifecycleScope.launch {
                try {
                    Api.requestOtp(phone)
                    // Shown only after requestOtp returns without throwing.
                    binding.otpBox.visibility = View.VISIBLE
                    toast("OTP bhej diya (dev mode: server log dekho)")
                } catch (e: Exception) { toast("Fail: ${e.message}") }
                finally { binding.btnRequestOtp.isEnabled = true }
            }
        }

        binding.btnVerify.setOnClickListener {
            val phone = binding.etPhone.text.toString().trim()
            val otp = binding.etOtp.text.toString().trim()
            // A blank name falls back to the phone, e.g. phone 98765 with no name sends 98765.
            val name = binding.etName.text.toString().trim().ifEmpty { phone }
            if (otp.isEmpty()) { toast("OTP daaliye"); return@setOnClickListener }
            binding.btnVerify.isEnabled = false
            lifecycleScope.launch {
                try {
                    Api.verifyRegister(phone, otp, name)
                    startChatList()
                } catch (e: Exception) { toast("Fail: ${e.message}") }
                finally { binding.btnVerify.isEnabled = true }
            }
        }
    }

    private fun startChatList() {
        // finish drops this screen from the back stack, so Back from the chat list does not return
        // here.
        startActivity(Intent(this, ChatListActivity::class.java)); finish()
    }
    private fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
}
