/*
 * Caches live watch data (battery level, charging state, weather code and temperature) and keeps a
 * keyed set of DataProvider instances. Battery data arrives on two paths. One is an
 * ACTION_BATTERY_CHANGED receiver that initialize registers. The other is a direct BatteryManager
 * capacity query, run once at start and then by refreshData at most once a minute. Battery work
 * happens only when isWatchMode is true; otherwise the defaults 100, false, 0 and 20 stay. Weather
 * values change only through setWeatherData, and release unregisters the receiver and releases
 * every provider.
 */
package com.pelletra.lib.diy_dial.data

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * 实时数据管理器
 */
class DataManager(
    private val context: Context,
    private val isWatchMode: Boolean = false
) {
    /**
     * Set only in watch mode by registerBatteryReceiver; release nulls it, so a second release
     * skips the unregister.
     */
    private var batteryReceiver: BroadcastReceiver? = null
    private val providers = mutableMapOf<String, DataProvider>()
    
    // 数据缓存
    var batteryLevel: Int = 100
        private set

    var isCharging: Boolean = false
        private set

    var weatherCode: Int = 0
        private set
    
    var temperature: Int = 20
        private set
    
    // 刷新间隔
    private var lastBatteryRefreshTime = 0L
    private var lastWeatherRefreshTime = 0L
    
    /**
     * 初始化数据管理器
     */
    fun initialize() {
        if (isWatchMode) {
            // Watch 模式注册电池监听器
            registerBatteryReceiver()
            refreshBattery()
        }
    }
    
    /**
     * 注册 Watch 电池监听器
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun registerBatteryReceiver() {
        batteryReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == Intent.ACTION_BATTERY_CHANGED) {
                    val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                    val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                    
                    // Missing extras default to -1 and a zero scale is skipped. Integer division
                    // gives the percent: for example, level 45 with scale 50 yields 90.
                    if (level >= 0 && scale > 0) {
                        batteryLevel = (level * 100 / scale)
                    }
                    val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    // FULL also counts as charging, so a plugged-in full battery reports true.
                    isCharging =
                        status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL
                }
            }
        }
        
        context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }
    
    /**
     * 释放资源
     */
    fun release() {
        batteryReceiver?.let {
            // Any exception from unregistering is swallowed, so release still goes on to release
            // the providers.
            try {
                context.unregisterReceiver(it)
            } catch (_: Exception) {
            }
        }
        batteryReceiver = null
        
        providers.values.forEach { it.release() }
        providers.clear()
    }
    
    /**
     * 手动刷新数据
     */
    fun refreshData() {
        // Outside watch mode nothing is refreshed, including registered providers.
        if (!isWatchMode) return

        val now = System.currentTimeMillis()

        // 刷新电池信息
        if (now - lastBatteryRefreshTime > 60 * 1000) {
            refreshBattery()
            lastBatteryRefreshTime = now
        }
        
        // 更新天气刷新时间
        if (now - lastWeatherRefreshTime > 60 * 60 * 1000) {
            lastWeatherRefreshTime = now
        }
        
        // 刷新其他数据提供者
        providers.values.forEach { it.refresh() }
    }
    
    /**
     * 刷新电池信息
     */
    private fun refreshBattery() {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        batteryManager?.let {
            val level = it.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            // A capacity of 0 or less is ignored and the previous level kept.
            if (level > 0) {
                batteryLevel = level
            }
        }
    }
    
    /**
     * 设置天气数据
     */
    fun setWeatherData(code: Int, temp: Int) {
        weatherCode = code
        temperature = temp
    }
    
    /**
     * 注册数据提供者
     */
    fun registerProvider(key: String, provider: DataProvider) {
        // Registering under an existing key replaces the old provider without calling its release.
        providers[key] = provider
    }
    
    /**
     * 取消注册数据提供者
     */
    fun unregisterProvider(key: String) {
        // Releases only a provider that was actually removed; an unknown key does nothing.
        providers.remove(key)?.release()
    }
    
    /**
     * 获取数据提供者
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: String): T? {
        // T is erased, so this cast does not check the type here; a mismatch surfaces where the
        // caller uses the value, and an unknown key gives null.
        return providers[key]?.getData() as? T
    }
    
    /**
     * 暂停刷新
     */
    fun onPause() {
        // 可以在这里暂停不必要的刷新
    }
    
    /**
     * 恢复刷新
     */
    fun onResume() {
        // 可以在这里恢复刷新
    }
}
