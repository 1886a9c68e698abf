package cz.jalmevel.cityguide.fragment

import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import cz.jalmevel.et_kutils.appContext

/** Tells whether the new name of the profile was saved. */
object UpdateProfileCompleteListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        val text = if (task.isSuccessful) "Uloženo" else "Uložení se nezdařilo"
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show()
    }
}
