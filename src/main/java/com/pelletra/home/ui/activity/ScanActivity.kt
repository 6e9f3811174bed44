/*
 * Scans QR codes with an HMS RemoteView held in a centred box, reads the scanned text as a query
 * string and dispatches on its keys. Some branches navigate straight away. Others call
 * HomeViewModel and leave the navigation to the observers registered in observe(). The pending
 * fields carry scan data from the result callback to those observers. While a request runs,
 * continuous scanning is paused, and it resumes 800 ms after the request ends; the activity
 * lifecycle is forwarded to the RemoteView.
 */
package com.pelletra.home.ui.activity


import com.therouter.router.Route
import android.graphics.Rect
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Vibrator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.RotsUnlock
import com.pelletra.common.utils.ToastUtil
import com.pelletra.home.R
import com.pelletra.home.entity.BindStatus
import com.pelletra.home.entity.Check
import com.pelletra.home.viewmodel.HomeViewModel
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import com.therouter.TheRouter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel
import qiu.niorgai.StatusBarCompat
import java.net.URI

@Route(path = "home/scan")
class ScanActivity : BaseActivity() {
    @JvmField
    var pageId = 0

    private val viewModel by viewModel<HomeViewModel>()
    /**
     * Created in onCreate, so lifecycle callbacks reach it through safe calls.
     */
    var remoteView: RemoteView? = null

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set only by the type 3 branch and cleared by every check outcome; while it is set, a
     * successful check opens the relation screen with this id and ifFirst 2 instead of the
     * response's values.
     */
    private var pendingType3InfoId: String? = null
    /**
     * Cleared on each scan and set by the unlockCode branch; it is posted with the RotsUnlock
     * event.
     */
    private var unlockRtosWatchId: String? = null
    /**
     * Set by the type 5 branch and read by the bindStatus observer; these two fields are never
     * cleared here.
     */
    private var pendingDialMakeAcctId: String? = null
    private var pendingDialMakeFuncId: Int = 0

    private var mScreenWidth = 0
    private var mScreenHeight = 0

    //扫描框大小
    private val SCAN_FRAME_SIZE = 250

    /**
     * 蜂鸣器
     */
    private val BEEP_VOLUME = 0.10f //蜂鸣器音量

    override fun layoutId(): Int = R.layout.activity_scan

    /**
     * These views are lazy, so each lookup runs on first use in onCreate.
     */
    private val rim: FrameLayout by lazy { findViewById(R.id.rim) }
    private val backImg: ImageView by lazy { findViewById(R.id.back_img) }
    private val btnBinding: TextView by lazy { findViewById(R.id.btn_binding) }

    override fun initView() {
        StatusBarCompat.cancelLightStatusBar(this)

    }

    override fun initData() {
    }

    override fun start() {
    }

    override fun initTitle() {
        // Only the beep player is prepared here.
        initBeepSound()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //1.获取屏幕密度
        val density = resources.displayMetrics.density
        //2.获取屏幕的宽和高
        mScreenWidth = resources.displayMetrics.widthPixels
        mScreenHeight = resources.displayMetrics.heightPixels
        // For example, with density 3 on a 1080x2340 screen, the box is 750 px and the rect is
        // left 165, right 915, top 795, bottom 1545.
        val scanFrameSize = (SCAN_FRAME_SIZE * density).toInt()

        val rect = Rect()
        rect.left = mScreenWidth / 2 - scanFrameSize / 2
        rect.right = mScreenWidth / 2 + scanFrameSize / 2
        rect.top = mScreenHeight / 2 - scanFrameSize / 2
        rect.bottom = mScreenHeight / 2 + scanFrameSize / 2

        // The bounding box limits scanning to the centred square; the format value is passed to
        // the builder as given.
        remoteView = RemoteView.Builder().setContext(this).setBoundingBox(rect)
            .setFormat(
                8191
            ).build()

        // Only the first result is used; a null, empty or blank result falls to the toast at the
        // end.
        remoteView?.setOnResultCallback { result: Array<HmsScan>? ->

            result?.firstOrNull()?.originalValue?.takeIf { it.isNotBlank() }?.let {
                try {
                    // Text with a scheme is parsed as a URI, and its query (null becomes empty) is
                    // used; other text is taken as the query string itself. A malformed URI throws
                    // into the catch below.
                    val queryString =
                        if (it.contains("://")) URI(it).query.orEmpty() else it

                    if (queryString.isNullOrBlank()) {
                        toast("无效的二维码")
                        return@setOnResultCallback
                    }

                    // Pairs split on the first "=", so "a=1&b=x=y&c" gives a→1 and b→"x=y", while
                    // "c" is dropped; for duplicate keys, toMap keeps the last value.
                    val params = queryString
                        .split("&")
                        .mapNotNull { param ->
                            param.split("=", limit = 2)
                                .takeIf { it.size == 2 }
                                ?.let { parts -> parts[0] to parts[1] }
                        }
                        .toMap()
                        .toMutableMap()

                    unlockRtosWatchId = null
                    // unlockCode takes precedence over type, and a code with neither key goes to
                    // the default check.
                    when {
                        params.containsKey("unlockCode") -> {
                            // The unlock code is copied under "code". getValue throws if infoId is
                            // missing, and the catch then shows the toast.
                            params["code"] = params.getValue("unlockCode")
                            unlockRtosWatchId = params.getValue("infoId")
                            viewModel.unlockRtos(params)
                        }

                        params.containsKey("type") -> {
                            // An unmatched type does nothing, but the beep still plays.
                            when (params["type"]) {
                                "2" ->
                                    TheRouter.build("me/diamond")
                                        .withString("diamondPacketId", params.getValue("diamondPacketId"))
                                        .navigation()

                                "3" -> {
                                    pendingType3InfoId = params.getValue("infoId")
                                    params["pageId"] = pageId.toString()
                                    viewModel.newCheck(params)
                                }

                                "4" -> {
                                    TheRouter.build("fun/wechat/contact")
                                        .withString(
                                            "waAcctId", params.getValue("infoId")
                                        )
                                        .navigation()
                                    // Only types 4 and 5 close the scanner themselves; types 2 and
                                    // 7 leave it open underneath the new screen.
                                    finish()
                                }

                                "5" -> {
                                    val infoId = params.getValue("infoId")
                                    // A non-numeric funcId becomes 0.
                                    val funcId = params.getValue("funcId").toIntOrNull() ?: 0
                                    pendingDialMakeAcctId = infoId
                                    pendingDialMakeFuncId = funcId
                                    viewModel.getBindStatus(infoId)
                                }

                                "7" -> {
                                    TheRouter.build("me/use").navigation()
                                }
                            }
                        }

                        else -> {
                            // The current pageId is added to the scanned parameters before the
                            // check request.
                            params["pageId"] = pageId.toString()
                            viewModel.newCheck(params)
                        }
                    }

                    // The beep and vibration happen only when the dispatch completed without an
                    // exception.
                    playBeepSoundAndVibrate()
                } catch (e: Exception) {
                    toast("无效的二维码")
                }
            } ?: run {
                toast("无效的二维码")
            }
        }


        // RemoteView must receive onCreate before it is added to the layout.
        remoteView?.onCreate(savedInstanceState)

        //3.添加扫描视图
        val params = FrameLayout.LayoutParams(-1, -1)
        rim.addView(remoteView, params)

        backImg.setOnClickListener {
            finish()
        }

        btnBinding.setOnClickListener {
            TheRouter.build("home/binding")
                .withInt("pageId", pageId)
                .navigation()
            finish()
        }

    }

    override fun observe() {
        // Handles results of newCheck from both the type 3 branch and the default branch.
        viewModel.check.observe(this, object : BaseStateObserver<Check>() {
            override fun getRespSuccess(data: Check) {
                // The id is read, then cleared, so a later default-branch check cannot reuse a
                // stale type 3 id.
                val pendingInfoId = pendingType3InfoId
                pendingType3InfoId = null
                if (data.result) {
                    if (pendingInfoId != null) {
                        TheRouter.build("home/baby/relation")
                            .withString("waAcctId", pendingInfoId)
                            .withInt("ifFirst", 2)
                            .navigation()
                    } else {
                        TheRouter.build("home/baby/relation")
                            .withString("waAcctId", data.waAcctId)
                            .withInt("ifFirst", data.ifFirst)
                            .navigation()
                    }
                    finish()
                } else toast(data.msg)
            }

            override fun getRespFailed(msg: String) {
                pendingType3InfoId = null
                super.getRespFailed(msg)
            }

            override fun getRespError() {
                pendingType3InfoId = null
                super.getRespError()
            }

            override fun getRespDataStart() {
                showLoading()
                // Pausing stops repeated scan callbacks from firing more requests while one is
                // pending.
                remoteView?.pauseContinuouslyScan()
            }

            override fun getRespDataEnd() {
                dismissLoading()
                // The 800 ms delay keeps the same code from being rescanned right away;
                // lifecycleScope drops the resume if the activity is destroyed first.
                lifecycleScope.launch {
                    delay(800L)
                    remoteView?.resumeContinuouslyScan()
                }
            }
        })

        viewModel.unlockRtos.observe(this, object : BaseStateObserver<Check>() {
            override fun getRespSuccess(data: Check) {
                // The event carries the returned unlock code and the watch id from the scan, and
                // then the scanner closes.
                EventBus.getDefault()
                    .post(RotsUnlock(true, data.unlockCode, unlockRtosWatchId))
                finish()
            }

            override fun getRespFailed(msg: String) {
                // A failure only shows the message, and scanning resumes through getRespDataEnd.
                ToastUtil.show(msg)
            }

            override fun getRespDataStart() {
                showLoading()
                remoteView?.pauseContinuouslyScan()
            }

            override fun getRespDataEnd() {
                dismissLoading()
                lifecycleScope.launch {
                    delay(800L)
                    remoteView?.resumeContinuouslyScan()
                }
            }
        })

        viewModel.bindStatus.observe(this, object : BaseStateObserver<BindStatus>() {
            override fun getRespSuccess(status: BindStatus) {
                val acctId = pendingDialMakeAcctId
                // Results that arrive without a pending type 5 scan are ignored.
                if (acctId.isNullOrEmpty()) return
                // Any status other than 1 sends the user to binding; status 1 opens dial/make with
                // the stored account and funcId.
                if (status.bindStatus != 1) {
                    TheRouter.build("home/binding")
                        .withInt("pageId", pageId)
                        .navigation()
                    finish()
                } else {
                    TheRouter.build("dial/make")
                        .withString("waAcctId", acctId)
                        .withInt("funcId", pendingDialMakeFuncId)
                        .navigation()
                    finish()
                }
            }

            override fun getRespDataStart() {
                showLoading()
                remoteView?.pauseContinuouslyScan()
            }

            override fun getRespDataEnd() {
                dismissLoading()
                lifecycleScope.launch {
                    delay(800L)
                    remoteView?.resumeContinuouslyScan()
                }
            }
        })
    }

    /**
     * Rewinding on completion lets each later start() replay the sound from the beginning.
     */
    private val beepListener =
        MediaPlayer.OnCompletionListener { mediaPlayer -> mediaPlayer.seekTo(0) }

    /**
     * 初始化蜂鸣器对象
     */
    private fun initBeepSound() {
        // Volume keys then adjust the music stream used by the beep.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer?.setOnCompletionListener(beepListener)
        val file = resources.openRawResourceFd(
            com.pelletra.baselib.R.raw.beep
        )
        try {
            mediaPlayer?.setDataSource(file.fileDescriptor, file.startOffset, file.length)
            file.close()
            mediaPlayer?.setVolume(BEEP_VOLUME, BEEP_VOLUME)
            mediaPlayer?.prepare()
        } catch (e: Exception) {
            // If setup fails the player is dropped, and a scan then only vibrates.
            mediaPlayer = null
        }
    }

    /**
     * 扫描成功，蜂鸣器和震动
     */
    private fun playBeepSoundAndVibrate() {
        mediaPlayer?.start()

        // Each successful scan vibrates for 200 ms.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200L)
    }


    /**
     * 同步 RemoteView 生命周期
     */
    override fun onStart() {
        super.onStart()
        // Each lifecycle step is forwarded after the superclass call, so the camera view follows
        // the activity.
        remoteView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        remoteView?.onDestroy()
    }
}
