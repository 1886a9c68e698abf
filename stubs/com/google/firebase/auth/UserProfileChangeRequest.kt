/*
 * Part of the stand-in for the Firebase Authentication sign-in service (see FirebaseAuth.kt). It
 * is not the Firebase library.
 */
package com.google.firebase.auth

/** New profile data for [FirebaseUser.updateProfile]; only the display name is kept. */
class UserProfileChangeRequest private constructor(val displayName: String?) {

    class Builder {
        private var displayName: String? = null

        fun setDisplayName(displayName: String?): Builder = apply { this.displayName = displayName }

        fun build(): UserProfileChangeRequest = UserProfileChangeRequest(displayName)
    }
}
