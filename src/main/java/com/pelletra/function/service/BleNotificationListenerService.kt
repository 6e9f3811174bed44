/*
 * Forwards posted system notifications to the connected BLE device as a notification command,
 * after filtering them by flags, category, a per-device switch and per-package rules. The filter
 * settings live in companion-object fields that the rest of the app shares: code outside the
 * service edits them and calls saveConfig, and the service reloads them through loadConfig when
 * the listener connects or when the connected device's mac differs from activeDeviceMac. Stored
 * settings go into one SharedPreferences file per user id, with one key per device mac, so each
 * user keeps separate settings for each device. forceRebind and onListenerDisconnected ask the
 * system to bind the listener again.
 */
package com.pelletra.function.service

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Base64
import android.util.Log
import com.pelletra.baselib.ble.BLEClientManager
import com.pelletra.baselib.ble.BleCommandCode
import com.pelletra.baselib.ble.BleProtocolHelper
import com.pelletra.common.utils.KVUtil
import java.io.ByteArrayOutputStream

/**
 * 通知监听服务
 *
 * 通过 [NotificationListenerService] 监听系统通知，
 * 将应用的通知转发到已连接的 BLE 设备。
 *
 * ## 使用方式
 * 1. 引导用户在系统设置中授予通知访问权限
 * 2. 调用 [saveConfig] 保存配置，调用 [forceRebind] 强制重新绑定
 */
class BleNotificationListenerService : NotificationListenerService() {

    /**
     * Fetched once per service instance; every posted notification uses it to check the connection
     * state, read the connected address and send the command.
     */
    private val bleManager = BLEClientManager.getInstance()

    override fun onCreate() {
        super.onCreate()
        // Cleared on create and destroy and set only in onListenerConnected, so forceRebind can
        // tell whether the listener is currently bound.
        isListenerConnected = false
        Log.d(TAG, "onCreate: component=${componentName(this).flattenToShortString()}")
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        isListenerConnected = true
        Log.d(TAG, "onListenerConnected: listener connected")
        // Called with no preferred mac, so the mac already in memory or, failing that, the user's
        // stored active mac decides which device's settings are loaded.
        loadConfig(this)
        Log.d(
            TAG,
            "onListenerConnected: activeDeviceMac=$activeDeviceMac, isNotifyEnabled=$isNotifyEnabled, " +
                "enabledApps=$enabledApps, allowedPackages=$allowedPackages, otherAppsEnabled=$otherAppsEnabled"
        )
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        isListenerConnected = false
        Log.w(TAG, "onListenerDisconnected")
        try {
            // Asks the system to bind the listener again after it was cut off; a failure is only
            // logged, so this callback never throws.
            requestRebind(componentName(this))
            Log.d(TAG, "onListenerDisconnected: requestRebind issued")
        } catch (e: Exception) {
            Log.e(TAG, "onListenerDisconnected: requestRebind failed", e)
        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        sbn ?: return
        val pkg = sbn.packageName ?: return

        // The app's own BLE connection status notification is never forwarded to the device.
        if (isBleConnectionServiceNotification(sbn)) {
            return
        }

        Log.d(
            TAG,
            "onNotificationPosted: pkg=$pkg, isNotifyEnabled=$isNotifyEnabled, " +
                "isConnected=${bleManager.isConnected()}, activeDeviceMac=$activeDeviceMac"
        )

        if (!isNotifyEnabled) {
            Log.d(TAG, "onNotificationPosted: notify switch disabled, skip")
            return
        }

        if (!bleManager.isConnected()) {
            Log.d(TAG, "onNotificationPosted: ble disconnected, skip")
            return
        }

        val notification = sbn.notification ?: return
        val notifyFlags = notification.flags

        // Any one of these flags drops the notification: local-only, ongoing, foreground-service
        // or group-summary. Each test masks the flag bits, so a notification with
        // FLAG_ONGOING_EVENT set gives a non-zero result and the method returns.
        if (notifyFlags and Notification.FLAG_LOCAL_ONLY != 0) return
        if (notifyFlags and Notification.FLAG_ONGOING_EVENT != 0) return
        if (notifyFlags and Notification.FLAG_FOREGROUND_SERVICE != 0) return
        if (notifyFlags and Notification.FLAG_GROUP_SUMMARY != 0) return

        val category = notification.category
        // Progress, system, transport and service categories are never forwarded; a null category
        // passes this check.
        if (category == Notification.CATEGORY_PROGRESS ||
            category == Notification.CATEGORY_SYSTEM ||
            category == Notification.CATEGORY_TRANSPORT ||
            category == Notification.CATEGORY_SERVICE
        ) {
            return
        }

        // 当前连接设备的 mac 与已加载配置不同时，重新加载该设备的配置。
        val connectedMac = bleManager.getConnectedDeviceAddress()
        // A null connected address keeps the current settings. Passing the mac as preferredMac
        // also makes loadConfig store it as the user's active mac. The reloaded device may have
        // its switch off, so isNotifyEnabled is checked again.
        if (connectedMac != null && connectedMac != activeDeviceMac) {
            Log.d(TAG, "onNotificationPosted: connectedMac changed, reload config")
            activeDeviceMac = connectedMac
            loadConfig(this, connectedMac)
            if (!isNotifyEnabled) {
                Log.d(TAG, "onNotificationPosted: notify switch disabled after reload, skip")
                return
            }
        }

        // This app and every package in allowedPackages are managed one by one and must be in
        // enabledApps; every other package follows the single otherAppsEnabled switch. Example:
        // allowedPackages={a}, enabledApps={}, otherAppsEnabled=true blocks a and forwards b.
        val isSelfApp = pkg == packageName
        val isManagedApp = allowedPackages.contains(pkg)

        if (isSelfApp || isManagedApp) {
            if (!enabledApps.contains(pkg)) {
                Log.d(TAG, "onNotificationPosted: individually managed pkg=$pkg not in enabledApps=$enabledApps")
                return
            }
        } else {
            if (!otherAppsEnabled) {
                Log.d(TAG, "onNotificationPosted: pkg=$pkg blocked because otherAppsEnabled=false")
                return
            }
        }

        val extras = notification.extras ?: return
        // A missing title or text becomes an empty string; the notification goes out if at least
        // one of the two has text.
        val title = extras.getCharSequence("android.title")?.toString() ?: ""
        val content = extras.getCharSequence("android.text")?.toString() ?: ""
        if (title.isEmpty() && content.isEmpty()) {
            Log.d(TAG, "onNotificationPosted: title and text are empty, skip")
            return
        }

        // Falls back to the package name when the label lookup throws.
        val appName = try {
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, 0)).toString()
        } catch (e: Exception) {
            pkg
        }

        // Empty string when the icon cannot be loaded or encoded; the command is still built and
        // sent.
        val iconBase64 = loadAppIcon(pkg)
        Log.d(TAG, "onNotificationPosted: send notification to ble, pkg=$pkg, appName=$appName, title=$title, text=$content")
        val commandData = BleCommandCode.buildNotificationCommand(pkg, appName, title, content, appIcon = iconBase64)
        Log.d(TAG, "onNotificationPosted: writeData commandHex=${BleProtocolHelper.bytesToHex(commandData)}")
        bleManager.writeData(commandData)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
    }

    override fun onDestroy() {
        isListenerConnected = false
        Log.d(TAG, "onDestroy")
        super.onDestroy()
    }

    /**
     * Matches only notifications from this app with id 10086. Below API level O there are no
     * notification channels, so the id match alone counts; from O on, the channel id must also be
     * ble_connection_channel.
     */
    private fun isBleConnectionServiceNotification(sbn: StatusBarNotification): Boolean {
        if (sbn.packageName != this.packageName) return false
        if (sbn.id != 10086) return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        val channelId = sbn.notification.channelId
        return channelId == "ble_connection_channel"
    }

    /**
     * Returns the app icon as a Base64 PNG string, or an empty string if the lookup or the
     * encoding throws.
     */
    private fun loadAppIcon(packageName: String): String {
        return try {
            val drawable = packageManager.getApplicationIcon(packageName)
            encodeDrawable(drawable)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Scales the icon to 48x48 and PNG-encodes it; PNG is lossless, so the quality value 100 is
     * ignored. NO_WRAP keeps the Base64 text on one line with no newline characters.
     */
    private fun encodeDrawable(drawable: Drawable): String {
        val bitmap = toBitmap(drawable, 48)
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * A BitmapDrawable is scaled with filtering. Any other drawable is drawn into a new
     * transparent ARGB_8888 bitmap of size by size; setting the bounds first makes draw fill the
     * whole canvas.
     */
    private fun toBitmap(drawable: Drawable, size: Int): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return Bitmap.createScaledBitmap(drawable.bitmap, size, size, true)
        }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(canvas)
        return bitmap
    }

    companion object {
        private const val TAG = "BleNotifyService"

        /**
         * Base name of the per-user preferences file; userPrefsName appends the user id, so user
         * 42 gets ble_notify_config_42.
         */
        private const val SP_NAME = "ble_notify_config"
        /**
         * The only stored key with no mac suffix; it records the user's last active device.
         */
        private const val KEY_ACTIVE_MAC = "active_device_mac"

        /**
         * 通知监听服务当前是否已连接。
         */
        @Volatile
        var isListenerConnected = false

        /**
         * In-memory settings of the device in activeDeviceMac. loadConfig fills them from storage,
         * other code may change them directly, and saveConfig writes them back. All start off or
         * empty.
         */
        var isNotifyEnabled: Boolean = false
        var activeDeviceMac: String? = null
        /**
         * User id the in-memory settings were last loaded or saved for; loadConfig compares it
         * with the current id to detect a user switch.
         */
        private var activeUserId: String? = null

        val enabledApps = mutableSetOf<String>()
        /**
         * Saved and loaded per device together with the other sets.
         */
        val userDisabledApps = mutableSetOf<String>()
        /**
         * Packages whose forwarding depends on enabledApps rather than on otherAppsEnabled.
         */
        val allowedPackages = mutableSetOf<String>()

        var otherAppsEnabled: Boolean = false

        fun componentName(context: Context): ComponentName {
            return ComponentName(context, BleNotificationListenerService::class.java)
        }

        /**
         * When the listener is already bound, only requestRebind is issued. Otherwise the
         * component is disabled and then re-enabled, with DONT_KILL_APP so the app process keeps
         * running, and requestRebind follows. Each step catches and logs its own failure, so a
         * failed toggle does not stop the rebind request.
         */
        fun forceRebind(context: Context) {
            val component = componentName(context)
            if (isListenerConnected) {
                try {
                    requestRebind(component)
                    Log.d(TAG, "forceRebind: already connected, requestRebind only")
                } catch (e: Exception) {
                    Log.e(TAG, "forceRebind: requestRebind failed", e)
                }
                return
            }

            val packageManager = context.packageManager
            try {
                packageManager.setComponentEnabledSetting(
                    component,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
                packageManager.setComponentEnabledSetting(
                    component,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
                )
                Log.d(TAG, "forceRebind: component toggled")
            } catch (e: Exception) {
                Log.e(TAG, "forceRebind: toggle component failed", e)
            }

            try {
                requestRebind(component)
                Log.d(TAG, "forceRebind: requestRebind issued")
            } catch (e: Exception) {
                Log.e(TAG, "forceRebind: requestRebind failed", e)
            }
        }

        /**
         * Writes the in-memory settings under keys suffixed with activeDeviceMac into the current
         * user's file. Nothing is written without a user id or an active mac. The sets are copied
         * with toSet before they are stored, and apply writes asynchronously.
         */
        fun saveConfig(context: Context) {
            val userId = resolveCurrentUserId()
            if (userId == null) {
                Log.d(TAG, "saveConfig: skip because currentUserId is blank")
                return
            }
            val targetMac = activeDeviceMac
            if (targetMac == null) {
                Log.d(TAG, "saveConfig: skip because activeDeviceMac is null")
                return
            }
            // Marks these settings as belonging to this user, so the next loadConfig does not
            // treat the same user as a switch.
            activeUserId = userId

            val prefs = userPrefs(context, userId)
            prefs.edit()
                .putString(KEY_ACTIVE_MAC, targetMac)
                .putBoolean(keyNotifyEnabled(targetMac), isNotifyEnabled)
                .putStringSet(keyEnabledApps(targetMac), enabledApps.toSet())
                .putStringSet(keyUserDisabledApps(targetMac), userDisabledApps.toSet())
                .putStringSet(keyAllowedPackages(targetMac), allowedPackages.toSet())
                .putBoolean(keyOtherAppsEnabled(targetMac), otherAppsEnabled)
                .apply()
            Log.d(
                TAG,
                "saveConfig: userId=$userId, sp=${userPrefsName(userId)}, mac=$targetMac, " +
                    "isNotifyEnabled=$isNotifyEnabled, enabledApps=$enabledApps, " +
                    "userDisabledApps=$userDisabledApps, allowedPackages=$allowedPackages, otherAppsEnabled=$otherAppsEnabled"
            )
        }

        /**
         * Picks a device mac and replaces the in-memory settings with those stored for it. The mac
         * is chosen in this order: a non-blank preferredMac, then the mac already in memory, then
         * the user's stored active mac. With no user id or no mac, every setting is reset to off
         * or empty.
         */
        fun loadConfig(context: Context, preferredMac: String? = null) {
            val userId = resolveCurrentUserId()
            if (userId.isNullOrBlank()) {
                activeUserId = null
                resetInMemoryConfig(clearActiveDevice = true)
                Log.d(TAG, "loadConfig: currentUserId is blank, reset config")
                return
            }
            val prefs = userPrefs(context, userId)

            // After a user switch with no preferred mac, the previous user's device is dropped.
            // Example: user A was on mac X and then user B logs in; activeDeviceMac becomes null,
            // so B's own stored active mac is read instead.
            if (activeUserId != null && activeUserId != userId && preferredMac.isNullOrBlank()) {
                activeDeviceMac = null
            }
            activeUserId = userId

            val resolvedPreferredMac = preferredMac?.takeIf { it.isNotBlank() }
            if (resolvedPreferredMac != null) {
                activeDeviceMac = resolvedPreferredMac
            }
            if (activeDeviceMac == null) {
                activeDeviceMac = prefs.getString(KEY_ACTIVE_MAC, null)
            }

            val mac = activeDeviceMac
            if (mac.isNullOrBlank()) {
                resetInMemoryConfig(clearActiveDevice = true)
                Log.d(TAG, "loadConfig: activeDeviceMac is null, reset config")
                return
            }

            // Each missing key gives off or an empty set, so a device seen for the first time
            // forwards nothing.
            isNotifyEnabled = prefs.getBoolean(keyNotifyEnabled(mac), false)
            enabledApps.clear()
            enabledApps.addAll(prefs.getStringSet(keyEnabledApps(mac), emptySet()) ?: emptySet())
            userDisabledApps.clear()
            userDisabledApps.addAll(prefs.getStringSet(keyUserDisabledApps(mac), emptySet()) ?: emptySet())
            allowedPackages.clear()
            allowedPackages.addAll(prefs.getStringSet(keyAllowedPackages(mac), emptySet()) ?: emptySet())
            otherAppsEnabled = prefs.getBoolean(keyOtherAppsEnabled(mac), false)

            // Stores the active mac when the caller passed any preferredMac, even a blank one, or
            // when the user's file has no active mac yet.
            if (preferredMac != null || !prefs.contains(KEY_ACTIVE_MAC)) {
                prefs.edit().putString(KEY_ACTIVE_MAC, mac).apply()
            }

            Log.d(
                TAG,
                "loadConfig: userId=$userId, sp=${userPrefsName(userId)}, mac=$mac, " +
                    "isNotifyEnabled=$isNotifyEnabled, enabledApps=$enabledApps, " +
                    "userDisabledApps=$userDisabledApps, allowedPackages=$allowedPackages, otherAppsEnabled=$otherAppsEnabled"
            )
        }

        /**
         * Reads the stored switch for any mac straight from the current user's file, leaving the
         * in-memory settings untouched; returns false when the mac or the user id is missing.
         */
        fun isNotifyEnabledFor(context: Context, mac: String?): Boolean {
            if (mac.isNullOrBlank()) return false
            val userId = resolveCurrentUserId() ?: return false
            return userPrefs(context, userId).getBoolean(keyNotifyEnabled(mac), false)
        }

        /**
         * Per-device keys are a fixed prefix plus the mac, such as
         * notify_enabled_AA:BB:CC:DD:EE:FF.
         */
        private fun keyNotifyEnabled(mac: String) = "notify_enabled_$mac"
        private fun keyEnabledApps(mac: String) = "enabled_apps_$mac"
        private fun keyUserDisabledApps(mac: String) = "user_disabled_apps_$mac"
        private fun keyAllowedPackages(mac: String) = "allowed_packages_$mac"
        private fun keyOtherAppsEnabled(mac: String) = "other_apps_enabled_$mac"

        private fun resolveCurrentUserId(): String? {
            // Returns the trimmed user id from KVUtil, or null when it is absent or only
            // whitespace.
            return KVUtil.getString("userId")?.trim()?.takeIf { it.isNotEmpty() }
        }

        private fun userPrefsName(userId: String): String = "${SP_NAME}_${userId}"

        private fun userPrefs(context: Context, userId: String): SharedPreferences =
            context.getSharedPreferences(userPrefsName(userId), Context.MODE_PRIVATE)

        /**
         * Resets the switches and sets to their defaults. activeDeviceMac is cleared only when
         * asked, and both callers in this class ask.
         */
        private fun resetInMemoryConfig(clearActiveDevice: Boolean) {
            if (clearActiveDevice) {
                activeDeviceMac = null
            }
            isNotifyEnabled = false
            enabledApps.clear()
            userDisabledApps.clear()
            allowedPackages.clear()
            otherAppsEnabled = false
        }
    }
}
