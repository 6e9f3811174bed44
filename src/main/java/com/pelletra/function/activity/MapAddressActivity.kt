/*
 * Lets the user type an address, shows Baidu place suggestions for it in a list, and returns the
 * picked place's name and coordinates to the calling screen. A SuggestionSearch client feeds its
 * results into the adapter through the listener set in initData. A LocService location listener
 * updates city, which scopes every suggestion query. The text watcher sends each non-blank edit as
 * a query, and tapping a row ends the activity with a result. onDestroy stops location, detaches
 * the listener and releases the search client.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.function.service.LocService
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.uitls.PermissionHelper
import com.pelletra.function.R
import com.pelletra.function.adapter.MapAddressAdapter
import com.pelletra.function.entity.Address
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener
import com.baidu.mapapi.search.sug.SuggestionResult
import com.baidu.mapapi.search.sug.SuggestionSearch
import com.baidu.mapapi.search.sug.SuggestionSearchOption
import android.content.Intent

/**
 * Describe : 地址
 */
@Route(path = "loca/map/address")
class MapAddressActivity : BaseActivity() {

    /**
     * Scopes every suggestion query and fills in a missing suggestion city; mListener replaces it
     * with the city of each location fix that has one.
     */
    private var city = "深圳市"

    /**
     * Its data list is changed in place by both the suggestion listener and the text watcher, and
     * each change is followed by notifyDataSetChanged to redraw.
     */
    private val mAdapter by lazy {
        MapAddressAdapter(arrayListOf(), R.layout.item_map_address)
    }

    /**
     * One search client per activity; it is released in onDestroy and must not be used after that.
     */
    private val instance by lazy {
        SuggestionSearch.newInstance()
    }

    private val service by lazy {
        LocService(this)
    }

    private val etAddress by lazy {
        findViewById<EditText>(R.id.et_address)
    }

    private val rlAddress by lazy {
        findViewById<RecyclerView>(R.id.rl_address)
    }

    private val tvMapCancel by lazy {
        findViewById<TextView>(R.id.tv_map_cancel)
    }

    /**
     * 已经显示的
     */
    @JvmField
    var address = ""

    override fun layoutId(): Int {
        return R.layout.activity_map_address
    }

    override fun initData() {
        // Each result replaces the whole list: it is cleared first, then only suggestions with a
        // point are added. A missing key or address becomes "" and a missing city falls back to
        // the current city. A null result or null suggestion list leaves the list empty.
        val listener =
                OnGetSuggestionResultListener { result ->
                    try {
                        mAdapter.data.clear()
                        if (result?.allSuggestions != null) {
                            for (info: SuggestionResult.SuggestionInfo in result.allSuggestions ?: mutableListOf()) {
                                if (info.pt != null) {
                                    mAdapter.data.add(Address(info.key ?: "", info.city
                                            ?: city, info.address ?: "",
                                            info.pt?.latitude ?: 0.0, info.pt?.longitude ?: 0.0))
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        // A thrown exception is printed and swallowed, and notifyDataSetChanged is
                        // skipped for that result.
                        e.printStackTrace()
                    }
                }
        instance.setOnGetSuggestionResultListener(listener)
    }

    override fun initView() {
        // The listener is registered before start can run, so the first fix already reaches
        // mListener.
        service.registerListener(mListener)
        // The watcher is added only after this line, so the prefilled text does not send a
        // suggestion request.
        etAddress.setText(address)
        // Location starts only if permission is granted; on denial city keeps its default value.
        PermissionHelper.requestPermission(this, 4, object : PermissionHelper.PermissionCallback {
            override fun onGranted() {
                service.start()
            }

            override fun onDenied() {}
        })
        etAddress.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Whitespace-only text counts as empty and clears the list instead of querying.
                // The untrimmed text is sent as the keyword, so "  " clears the list while " a"
                // sends " a".
                if (s.trim().isNotEmpty()) {
                    // Uses whatever city holds at this keystroke, so typing before the first fix
                    // searches within the default city.
                    instance.requestSuggestion(SuggestionSearchOption().city(city).keyword(s.toString()))
                } else {
                    mAdapter.data.clear()
                    mAdapter.notifyDataSetChanged()
                }
            }
        })
        rlAddress.layoutManager = LinearLayoutManager(this)
        rlAddress.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            if (position in 0 until mAdapter.data.size) {
                val intent = Intent()
                intent.putExtra("key", mAdapter.data[position].key)
                intent.putExtra("latitude", mAdapter.data[position].latitude)
                intent.putExtra("longitude", mAdapter.data[position].longitude)
                // The caller receives result code 1111 with the extras "key" (String), "latitude"
                // and "longitude" (Double).
                setResult(1111, intent)
                finish()
            }
        }
        tvMapCancel.setOnClickListenerWithThrottle {
            finish()
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
                .setTitle("地址")
                .setBackgroundColor("#ffffff")
                .builder()
    }

    override fun start() {

    }

    override fun observe() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops location and detaches mListener before the search client is destroyed.
        service.stop()
        service.unregisterListener(mListener)
        instance.destroy()
    }

    private val mListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            // 167: server-side location failure, keep the current city
            if (location.locType != 167) {
                // A fix with a null city leaves the current city unchanged.
                location.city?.let {
                    city = it
                }
            }
        }

        override fun onConnectHotSpotMessage(s: String, i: Int) {
            super.onConnectHotSpotMessage(s, i)
        }

        // Only the 62 and 167 branches show a toast, one message for each listed diagnosticType.
        // Every other locType and diagnosticType combination shows nothing to the user.
        override fun onLocDiagnosticMessage(locType: Int, diagnosticType: Int, diagnosticMessage: String) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage)
            when (locType) {
                161 -> {
                    when (diagnosticType) {
                        1 -> {
                            """
                        
                        $diagnosticMessage
                        """.trimIndent()
                        }
                        2 -> {
                            """
                        
                        $diagnosticMessage
                        """.trimIndent()
                        }
                    }
                }
                67 -> {
                    when (diagnosticType) {
                        3 -> {
                            """
                        
                        $diagnosticMessage
                        """.trimIndent()
                        }
                    }
                }
                62 -> {
                    when (diagnosticType) {
                        4 -> {
                            toast("定位失败，无法获取任何有效定位依据")
                        }
                        5 -> {
                            toast("定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位")
                        }
                        6 -> {
                            toast("定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试")
                        }
                        7 -> {
                            toast("定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试")
                        }
                        9 -> {
                            toast("定位失败，无法获取任何有效定位依据")
                        }
                    }
                }
                167 -> {
                    when (diagnosticType) {
                        8 -> {
                            toast("定位失败，请确认您定位的开关打开状态，是否赋予APP定位权限")
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

}
