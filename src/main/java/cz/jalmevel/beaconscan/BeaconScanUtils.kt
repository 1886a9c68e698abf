/*
 * Keeps a beacon-scan "enabled" flag in private preferences and drives the platform Bluetooth LE
 * scanner with one shared callback, which only logs results and failures.
 * enableBluetoothDialogShow is the gate before scanning: it checks the adapter and, if needed,
 * asks the user through a dialog and then the system prompt, reporting the outcome only through
 * onEnabled or onCancel. startBeaconScanning and stopBeaconScanning each write the flag first and
 * then start or stop the scan. Because both pass the same callback object, a stop ends the scan
 * that an earlier start began.
 */
package cz.jalmevel.beaconscan

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import timber.log.Timber

/**
 * The beacon-scan switch of the settings: Bluetooth LE scanning with the platform scanner, its
 * enabled flag kept in preferences.
 */
object BeaconScanUtils {

    /**
     * Preferences file of the flag; KEY_ENABLED reads as false until it is first written.
     */
    private const val PREFS = "cz.jalmevel.beaconscan"
    private const val KEY_ENABLED = "BEACON_SCAN_ENABLED"

    /**
     * One instance for both startScan and stopScan: the scanner identifies a scan by its callback,
     * so stopping with a different object would leave this scan running.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            Timber.d("Beacon %s rssi %d", result.device?.address, result.rssi)
        }

        override fun onScanFailed(errorCode: Int) {
            Timber.e("Beacon scan failed: %d", errorCode)
        }
    }

    /**
     * Records the user's choice, not whether a scan is running: the flag is written even when no
     * adapter or scanner exists or startScan throws.
     */
    fun getBeaconScanEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false)

    private fun setBeaconScanEnabled(context: Context, enabled: Boolean) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit { putBoolean(KEY_ENABLED, enabled) }

    /**
     * Null when the system has no Bluetooth service or the device has no adapter.
     */
    private fun adapter(context: Context): BluetoothAdapter? =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    /**
     * With Bluetooth on, runs [onEnabled] at once; otherwise asks to turn it on and runs
     * [onEnabled] when it is on, or [onCancel] when the user declines or there is no Bluetooth.
     */
    fun enableBluetoothDialogShow(activity: ComponentActivity, onEnabled: () -> Unit, onCancel: () -> Unit) {
        val adapter = adapter(activity)
        when {
            // No adapter counts as a refusal, so callers need only handle the two callbacks.
            adapter == null -> onCancel()
            adapter.isEnabled -> onEnabled()
            else -> AlertDialog.Builder(activity)
                .setTitle("Bluetooth")
                .setMessage("Pro vyhledávání majáků je nutné zapnout Bluetooth. Zapnout?")
                .setPositiveButton("Zapnout") { _, _ ->
                    try {
                        // The system prompt answers RESULT_OK once Bluetooth is on, else the user declined.
                        lateinit var launcher: ActivityResultLauncher<Intent>
                        // Registered at click time with a fixed key, not at activity creation; the
                        // callback unregisters it so a later click can register the same key
                        // again, and lateinit lets the callback refer to its own launcher.
                        launcher = activity.activityResultRegistry.register("enableBluetooth", StartActivityForResult()) {
                            launcher.unregister()
                            if (it.resultCode == Activity.RESULT_OK) onEnabled() else onCancel()
                        }
                        launcher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                    } catch (e: SecurityException) {
                        Timber.e(e)
                        onCancel()
                    }
                }
                .setNegativeButton("Zrušit") { _, _ -> onCancel() }
                .setOnCancelListener { onCancel() }
                .show()
        }
    }

    fun startBeaconScanning(activity: Activity) {
        // Saved before the scan starts, so the choice persists even if the adapter is absent, the
        // scanner is null (Bluetooth off) or startScan throws.
        setBeaconScanEnabled(activity, true)
        try {
            adapter(activity)?.bluetoothLeScanner?.startScan(scanCallback)
        } catch (e: SecurityException) {
            Timber.e(e)
        }
    }

    fun stopBeaconScanning(activity: Activity) {
        // Cleared before stopping, for the same reason as in startBeaconScanning.
        setBeaconScanEnabled(activity, false)
        try {
            adapter(activity)?.bluetoothLeScanner?.stopScan(scanCallback)
        } catch (e: SecurityException) {
            Timber.e(e)
        }
    }
}
