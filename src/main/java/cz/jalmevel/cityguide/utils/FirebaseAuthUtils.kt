package cz.jalmevel.cityguide.utils

import com.google.firebase.auth.FirebaseAuth

object FirebaseAuthUtils {

    /** A signed-in user with a verified e-mail may rate and comment. */
    fun isAuthorized(): Boolean = FirebaseAuth.getInstance().currentUser?.isEmailVerified == true
}
