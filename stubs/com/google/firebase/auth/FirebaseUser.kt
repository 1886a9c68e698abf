/*
 * Part of the stand-in for the Firebase Authentication sign-in service (see FirebaseAuth.kt). It
 * is not the Firebase library.
 */
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * The device's account. Every change completes at once and is saved by [FirebaseAuth].
 *
 * No e-mail is really sent: [sendEmailVerification] stands for sending the link and [reload] for
 * fetching the account after the user opened it, so reload() after sendEmailVerification() marks
 * the e-mail verified.
 */
class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val email: String?,
    internal val password: String
) {
    var displayName: String? = null
        internal set

    var isEmailVerified: Boolean = false
        internal set

    /** The stand-in keeps no profile photo. */
    val photoUrl: Uri?
        get() = null

    internal var verificationSent = false

    fun sendEmailVerification(): Task<Void> {
        verificationSent = true
        return saved()
    }

    fun reload(): Task<Void> {
        if (verificationSent) isEmailVerified = true
        return saved()
    }

    /** Sets the display name from [request] (null clears it). */
    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        displayName = request.displayName
        return saved()
    }

    private fun saved(): Task<Void> {
        auth.save()
        return Tasks.forResult(null)
    }
}
