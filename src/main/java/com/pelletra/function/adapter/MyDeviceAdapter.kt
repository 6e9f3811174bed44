/*
 * Shows bound devices in a RecyclerView, and each row switches between three panels for the
 * connected, connecting and disconnected states. Callers push a fresh snapshot through setData.
 * onBindViewHolder then reads the item at the position, loads its avatar with Glide, picks a
 * panel, and wires the unbind and reconnect buttons to the two optional callbacks. Because holders
 * are recycled, each bind resets every panel's visibility and the Glide targets so that no state
 * leaks from a previous row.
 */
package com.pelletra.function.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.common.utils.Constants
import com.pelletra.function.R
import com.pelletra.function.entity.BleDeviceInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * 我的设备列表适配器
 */
class MyDeviceAdapter : RecyclerView.Adapter<MyDeviceAdapter.ViewHolder>() {

    /**
     * The adapter owns this list and setData replaces its contents, so later edits to the caller's
     * list do not reach the adapter until setData is called again.
     */
    private val devices = mutableListOf<BleDeviceInfo>()

    /** 解绑回调 */
    var onUnbindClick: ((BleDeviceInfo) -> Unit)? = null

    /** 重新连接回调 */
    var onReconnectClick: ((BleDeviceInfo) -> Unit)? = null

    /**
     * 更新列表数据
     */
    fun setData(list: List<BleDeviceInfo>) {
        devices.clear()
        devices.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The click lambdas below capture this device and are reattached on every bind, so a
        // recycled holder always reports the device it currently shows.
        val device = devices[position]
        holder.tvName.text = device.deviceName


        // 加载头像
        if (device.imageUrl.isBlank()) {
            // Cancels any request still pending on this recycled view; otherwise a late image from
            // an earlier row could replace the fallback icon.
            Glide.with(holder.ivAvatar).clear(holder.ivAvatar)
            holder.ivAvatar.setImageResource(R.drawable.ic_ble_watch)
        } else {
            // Values that already start with "http" (which also covers https) are used as they
            // are; anything else is treated as a path and prefixed with Constants.OSS.
            val imageUrl = if (device.imageUrl.startsWith("http")) {
                device.imageUrl
            } else {
                Constants.OSS + device.imageUrl
            }
            Glide.with(holder.ivAvatar)
                .load(imageUrl)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_ble_watch)
                        .error(R.drawable.ic_ble_watch)
                )
                .into(holder.ivAvatar)
        }

        // 根据连接状态显示不同UI
        when {
            // This case is checked first, so a device flagged both connected and connecting shows
            // the connected panel.
            device.connected -> {
                holder.llConnected.visibility = View.VISIBLE
                holder.llDisconnected.visibility = View.GONE
                holder.llConnecting.visibility = View.GONE

                // 连接时的信息
                holder.tvMac.text = "设备MAC: ${device.deviceMac}"
                holder.tvBattery.text = device.battery
                holder.ivBattery.setImageResource(getBatteryDrawable(device.batteryLevel))

                // 低电量时以红色显示
                holder.tvBattery.setTextColor(
                    if (device.batteryLevel in 0..20) {
                        // Only levels 0 through 20 are highlighted, and negative levels fall
                        // outside the range and keep the normal color, e.g. 15 is highlighted but
                        // -1 is not.
                        Color.parseColor("#FE2815")
                    } else {
                        Color.parseColor("#333333")
                    }
                )

                // Stops the connecting animation that a recycled holder may still be playing from
                // a row bound earlier.
                Glide.with(holder.ivConnecting).clear(holder.ivConnecting)
            }
            device.connecting -> {
                // 连接中状态：显示连接动画
                holder.llConnected.visibility = View.GONE
                holder.llDisconnected.visibility = View.GONE
                holder.llConnecting.visibility = View.VISIBLE
                Glide.with(holder.ivConnecting)
                    .asGif()
                    .load(R.drawable.icon_ble_connect)
                    .into(holder.ivConnecting)
            }
            else -> {
                // 断开时的UI
                holder.llConnected.visibility = View.GONE
                holder.llDisconnected.visibility = View.VISIBLE
                holder.llConnecting.visibility = View.GONE

                Glide.with(holder.ivConnecting).clear(holder.ivConnecting)
            }
        }

        // 解绑按钮点击
        holder.tvUnbind.setOnClickListenerWithThrottle {
            // Does nothing when no callback has been assigned.
            onUnbindClick?.invoke(device)
        }

        // 重新连接按钮点击
        holder.tvReconnect.setOnClickListenerWithThrottle {
            onReconnectClick?.invoke(device)
        }
    }

    override fun getItemCount(): Int = devices.size

    /**
     * 根据电量等级返回对应图标
     */
    private fun getBatteryDrawable(level: Int): Int {
        // Levels are bucketed in steps of ten by the first matching upper bound, e.g. 35 fails
        // <=30 and matches <=40; anything at or below 0 takes the first branch and anything above
        // 90 the last.
        return when {
            level <= 0 -> R.drawable.ic_battery_level_zero
            level <= 10 -> R.drawable.ic_battery_level_100
            level <= 20 -> R.drawable.ic_battery_level_80
            level <= 30 -> R.drawable.ic_battery_level_70
            level <= 40 -> R.drawable.ic_battery_level_60
            level <= 50 -> R.drawable.ic_battery_level_50
            level <= 60 -> R.drawable.ic_battery_level_40
            level <= 70 -> R.drawable.ic_battery_level_30
            level <= 80 -> R.drawable.ic_battery_level_20
            level <= 90 -> R.drawable.ic_battery_level_10
            else -> R.drawable.ic_battery_level_0
        }
    }

    /**
     * Looks up every child view once when the holder is created, so binding only assigns values.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAvatar: ImageView = view.findViewById(R.id.iv_device_avatar)
        val tvName: TextView = view.findViewById(R.id.tv_device_name)

        // 连接时的View
        val llConnected: View = view.findViewById(R.id.ll_connected_info)
        val tvMac: TextView = view.findViewById(R.id.tv_device_mac)
        val tvBattery: TextView = view.findViewById(R.id.tv_device_battery)
        val tvUnbind: TextView = view.findViewById(R.id.tv_device_unbind)


        // 断开时的View
        val llDisconnected: View = view.findViewById(R.id.ll_disconnected_info)
        val tvReconnect: TextView = view.findViewById(R.id.tv_device_reconnect)

        // 连接中状态的View
        val llConnecting: View = view.findViewById(R.id.ll_connecting_info)
        val ivConnecting: ImageView = view.findViewById(R.id.iv_device_connecting)
        val ivBattery = view.findViewById<ImageView>(R.id.iv_ble_battery)
    }
}
