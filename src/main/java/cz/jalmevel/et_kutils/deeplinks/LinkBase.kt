/*
 * Opens a deep link in the given app when that package is installed, and otherwise opens the web
 * address. If either attempt fails, the error is printed and the call still returns normally.
 */
package cz.jalmevel.et_kutils.deeplinks

import android.app.Activity
import android.content.Intent
import android.net.Uri

fun LinkBase.handleIntent(activity: Activity, packageName:String, appPath:String, webPath:String){
    try {
        // Throws when the target app is not installed
        activity.packageManager.getPackageInfo(packageName, 0)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(appPath)
        // setPackage limits the view intent to that one app.
        intent.setPackage(packageName)
        activity.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
        try {
            val uri =Uri.parse(webPath)
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri));
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
