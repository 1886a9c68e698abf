/*
 * A stand-in for the Firebase Authentication sign-in service (com.google.firebase:firebase-auth),
 * which is not served here and is not rebuilt. It is not the Firebase library and talks to no
 * server: it keeps one e-mail account on the device, so that signing in, verifying and renaming
 * change what the profile screens show.
 *
 * After init(context) the account is kept in the SharedPreferences file "firebase_auth_standin";
 * without it, only in memory for the life of the process.
 */
package com.google.firebase.auth

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {

    private var prefs: SharedPreferences? = null

    /** The one account of the device, signed in or not; null until the first sign-in. */
    private var account: FirebaseUser? = null
    private var signedIn = false

    /** The signed-in user, or null when signed out. */
    val currentUser: FirebaseUser?
        get() = if (signedIn) account else null

    /**
     * Signs in. The first sign-in with an e-mail registers it as the device's account (replacing
     * another one, unverified, no name); later sign-ins with that e-mail need the same password.
     * Fails with [FirebaseAuthException] on an empty password, an e-mail without '@' or a wrong
     * password.
     */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val mail = email.trim()
        if (!mail.contains('@') || password.isEmpty()) {
            return Tasks.forException(FirebaseAuthException("Neplatný e-mail nebo heslo"))
        }
        val known = account
        if (known == null || !known.email.equals(mail, ignoreCase = true)) {
            account = FirebaseUser(this, mail, password)
        } else if (known.password != password) {
            return Tasks.forException(FirebaseAuthException("Nesprávné heslo"))
        }
        signedIn = true
        save()
        return Tasks.forResult(AuthResult())
    }

    /** Signs out; the account stays on the device for the next sign-in. */
    fun signOut() {
        signedIn = false
        save()
    }

    internal fun save() {
        val p = prefs ?: return
        val user = account
        p.edit()
            .putString(KEY_EMAIL, user?.email)
            .putString(KEY_PASSWORD, user?.password)
            .putString(KEY_NAME, user?.displayName)
            .putBoolean(KEY_VERIFIED, user?.isEmailVerified == true)
            .putBoolean(KEY_SENT, user?.verificationSent == true)
            .putBoolean(KEY_SIGNED_IN, signedIn)
            .apply()
    }

    private fun load(p: SharedPreferences) {
        prefs = p
        val email = p.getString(KEY_EMAIL, null)
        val password = p.getString(KEY_PASSWORD, null)
        account = if (email != null && password != null) {
            FirebaseUser(this, email, password).apply {
                displayName = p.getString(KEY_NAME, null)
                isEmailVerified = p.getBoolean(KEY_VERIFIED, false)
                verificationSent = p.getBoolean(KEY_SENT, false)
            }
        } else null
        signedIn = account != null && p.getBoolean(KEY_SIGNED_IN, false)
    }

    companion object {
        private const val KEY_EMAIL = "email"
        private const val KEY_PASSWORD = "password"
        private const val KEY_NAME = "displayName"
        private const val KEY_VERIFIED = "emailVerified"
        private const val KEY_SENT = "verificationSent"
        private const val KEY_SIGNED_IN = "signedIn"

        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        /** Loads the stored account and keeps later changes there (call once from Application.onCreate). */
        @JvmStatic
        fun init(context: Context) {
            instance.load(context.applicationContext.getSharedPreferences("firebase_auth_standin", Context.MODE_PRIVATE))
        }
    }
}

/** The result of a successful sign-in. */
class AuthResult internal constructor()

/** Why a sign-in failed; the message is for the user. */
class FirebaseAuthException(message: String) : Exception(message)
