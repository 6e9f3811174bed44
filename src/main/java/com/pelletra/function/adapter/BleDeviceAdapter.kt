/*
 * Lists scanned Bluetooth devices once each and shows, per row, whether that device is connected,
 * being connected or connectable. addDevice appends unseen addresses. setConnecting, setConnected
 * and setDisconnected change the single tracked address and then rebind every row. clear resets
 * both the list and that state. Tapping a row's connect label passes the bound device to the
 * constructor callback.
 */
package com.pelletra.function.adapter

import android.bluetooth.BluetoothDevice
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelletra.baselib.ble.safeName
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.function.R

class BleDeviceAdapter(
    private val onConnectClick: (BluetoothDevice) -> Unit
) : RecyclerView.Adapter<BleDeviceAdapter.ViewHolder>() {

    /**
     * Rows in the order addDevice accepted them; adapter positions index into this list.
     */
    private val devices = mutableListOf<BluetoothDevice>()
    /**
     * Holds the addresses already in devices, so a repeated scan result is not added twice; clear
     * empties it together with devices so the two stay in step.
     */
    private val deviceAddresses = mutableSetOf<String>()
    /**
     * After any setter runs, at most one of these two is non-null, so a row never matches both
     * branches in onBindViewHolder.
     */
    private var connectedAddress: String? = null
    private var connectingAddress: String? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_device_name)
        val tvMac: TextView = view.findViewById(R.id.tv_device_mac)
        val tvConnect: TextView = view.findViewById(R.id.tv_connect)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ble_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        // Falls back to the unknown-device label when safeName yields null.
        holder.tvName.text = device.safeName(holder.itemView.context) ?: "未知设备"
        holder.tvMac.text = device.address

        val address = device.address
        // All three branches use the same color; only the label and whether it can be tapped
        // differ. Example: after setConnecting(A) then setConnected(A), row A is disabled with the
        // connected label and every other row is enabled.
        when {
            address == connectedAddress -> {
                holder.tvConnect.text = "已连接"
                holder.tvConnect.setTextColor(Color.parseColor("#FF730A"))
                holder.tvConnect.isEnabled = false
            }

            address == connectingAddress -> {
                holder.tvConnect.text = "连接中..."
                holder.tvConnect.setTextColor(Color.parseColor("#FF730A"))
                holder.tvConnect.isEnabled = false
            }

            else -> {
                holder.tvConnect.text = "连接"
                holder.tvConnect.setTextColor(Color.parseColor("#FF730A"))
                holder.tvConnect.isEnabled = true
            }
        }
        holder.tvConnect.setOnClickListenerWithThrottle { onConnectClick(device) }
    }

    override fun getItemCount() = devices.size

    fun addDevice(device: BluetoothDevice) {
        if (device.address !in deviceAddresses) {
            deviceAddresses.add(device.address)
            devices.add(device)
            // This is the index of the row just appended: with three rows already present, the new
            // one lands at 3.
            notifyItemInserted(devices.size - 1)
        }
    }

    fun setConnecting(address: String) {
        connectingAddress = address
        connectedAddress = null
        notifyDataSetChanged()
    }

    fun setConnected(address: String) {
        connectedAddress = address
        connectingAddress = null
        notifyDataSetChanged()
    }

    fun setDisconnected() {
        connectedAddress = null
        connectingAddress = null
        notifyDataSetChanged()
    }

    fun clear() {
        devices.clear()
        deviceAddresses.clear()
        connectedAddress = null
        connectingAddress = null
        notifyDataSetChanged()
    }
}
