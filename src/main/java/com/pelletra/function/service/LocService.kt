/*
 * Wraps one Baidu LocationClient built from the given Context and configured once in the
 * constructor with a fixed option set. Callers register a BDAbstractLocationListener, call start
 * to begin delivering results to it and stop to halt them, and unregisterListener detaches it. If
 * building the client throws, client stays null, every method does nothing and registerListener
 * returns false. Construction, start and stop share objLock, so the started check and the start or
 * stop call happen together.
 */
package com.pelletra.function.service

import android.content.Context
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

class LocService(locationContext: Context) {
    /**
     * Built on the first call to getDefaultLocationClientOption, which fills this same instance in
     * place and returns it.
     */
    private val mOption: LocationClientOption by lazy {
        LocationClientOption()
    }
    /**
     * Stays null when the LocationClient constructor throws, so each public method checks it
     * first.
     */
    private var client: LocationClient? = null
    private val objLock = Any()

    init {
        synchronized(objLock) {
            if (client == null) {
                try {
                    client = LocationClient(locationContext)
                } catch (e: Exception) {
                    // The failure is only printed; the service is still created but inert.
                    e.printStackTrace()
                }
            }
            if (null != client && null != client) {
                client?.setLocOption(getDefaultLocationClientOption())
            }
        }
    }

    /**
     * Returns false only when no client exists; registering alone does not start locating, start
     * does.
     */
    fun registerListener(listener: BDAbstractLocationListener): Boolean {
        var isSuccess = false
        if (client != null) {
            if (null != client) {
                client?.registerLocationListener(listener)
            }
            isSuccess = true
        }
        return isSuccess
    }

    fun unregisterListener(listener: BDAbstractLocationListener) {
        if (client != null) {
            if (null != client) {
                client?.unRegisterLocationListener(listener)
            }
        }
    }

    /**
     * Called once from init: high-accuracy mode, address, location description and POI list on,
     * altitude and device direction off.
     */
    private fun getDefaultLocationClientOption(): LocationClientOption {
        mOption.coorType = "bd09ll"
        mOption.setScanSpan(0)//多长时间刷新一次位置
        mOption.setIsNeedAddress(true)//设置是否需要地址信息
        mOption.setIsNeedLocationDescribe(true)//设置是否需要地址描述
        mOption.setNeedDeviceDirect(false)//设置是否需要设备方向
        mOption.setLocationNotify(false)//设置是否当GPS有效时按照1S/1次频率输出GPS结果
        mOption.setIgnoreKillProcess(true)//设置定位SDK在后台且不进行定位时是否结束服务
        mOption.setIsNeedLocationDescribe(true)
        mOption.setIsNeedLocationPoiList(true)
        mOption.SetIgnoreCacheException(false)//设置是否收集Crash信息，默认收集，即参数为false
        mOption.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        mOption.setIsNeedAltitude(false)//设置是否需要海拔高度信息，默认不需要，即参数为false
        mOption.setFirstLocType(LocationClientOption.FirstLocType.SPEED_IN_FIRST_LOC)
        return mOption
    }

    fun start() {
        synchronized(objLock) {
            // Checking isStarted under the lock keeps repeated calls from restarting a running
            // client.
            if (null != client && client!!.isStarted() == false) {
                client?.start()
            }
        }
    }

    fun stop(){
        synchronized(objLock) {
            // A client that never started, or was already stopped, is left alone.
            if(null != client && client!!.isStarted()) {
                client!!.stop()
            }
        }
    }
}
