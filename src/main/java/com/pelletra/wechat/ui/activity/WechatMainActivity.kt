/*
 * Hosts two pages in a ViewPager2, the conversation list at index 0 and the friends list at index
 * 1, and keeps them in step with a RadioGroup. When the IM SDK is not already logged in, initData
 * requests a signature from ChatViewModel. The sig observer stores the signature under userSig in
 * KVUtil and passes it to initWechat, which logs in through TUILogin with the stored userId. Login
 * therefore happens only after the signature response arrives.
 */
package com.pelletra.wechat.ui.activity


import com.therouter.router.Route
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.Sig
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.KVUtil
import com.pelletra.wechat.R
import com.pelletra.wechat.adapter.ChatAdapter
import com.pelletra.wechat.ui.fragment.FriendsFragment
import com.pelletra.wechat.viewmodel.ChatViewModel
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.tencent.qcloud.tuicore.interfaces.TUILoginConfig
import com.tencent.qcloud.tuikit.tuiconversation.classicui.page.TUIConversationFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "wechat/main/index")
class WechatMainActivity : BaseActivity() {
    private var friendsFragment: FriendsFragment? = null
    private var messageFragment: TUIConversationFragment? = null

    private val fragmentList: MutableList<Fragment> = ArrayList()
    /**
     * Read once when the activity is constructed; used for both the signature request and the
     * login.
     */
    private val userid = KVUtil.getString("userId")

    private val viewModel: ChatViewModel by viewModel()
    private val vpView by lazy { findViewById<ViewPager2>(R.id.vp_view) }
    private val rgChat by lazy { findViewById<RadioGroup>(R.id.rg_chat) }


    override fun layoutId(): Int {
        return R.layout.fragment_we_chat
    }

    override fun initData() {
        // Checking the status first means an already logged-in session gets no second signature
        // request or login, for example when this screen is opened again.
        if (V2TIMManager.getInstance().loginStatus != V2TIMManager.V2TIM_STATUS_LOGINED) {
            viewModel.getSig(userid.toString())
        }


    }
    /**
     * Called only from the sig observer, once a signature has been received.
     */
    private fun initWechat(userSig: String){
        val config = TUILoginConfig()
        config.logLevel = 0
        // 0 stands in for the Tencent IM SDKAppID
        TUILogin.login(this, 0, userid.toString(), userSig, config, object : TUICallback() {
            override fun onError(code: Int, desc: String) {


            }

            override fun onSuccess() {


            }
        })
    }

    override fun initView() {

        // 聊天列表
        messageFragment = TUIConversationFragment()
        // 通讯录
        friendsFragment = FriendsFragment()

        // Clearing first prevents duplicate pages if initView runs again. The add order fixes the
        // indices that the radio listener and onPageSelected rely on.
        fragmentList.clear()
        fragmentList.add(messageFragment!!)
        fragmentList.add(friendsFragment!!)

        vpView.adapter = ChatAdapter(this, fragmentList)
        // A limit of 2 keeps both pages alive while the other one is visible.
        vpView.offscreenPageLimit = 2
        rgChat.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rb_message -> vpView.currentItem = 0
                R.id.rb_friends -> vpView.currentItem = 1
            }
        }
        vpView.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Assumes the radio group's child order matches page order. Clicking the button
                // checks it, which triggers the listener above. That listener sets currentItem to
                // the position the pager already holds, and the group reports nothing for an
                // already-checked button, so the two listeners do not loop.
                rgChat.getChildAt(position).performClick()
            }
        })
        // Selects the message tab at startup, which moves the pager to page 0 through the
        // checked-change listener.
        rgChat.getChildAt(0).performClick()
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.wechat))
            .builder()
    }


    override fun observe() {

        viewModel.sig.observe(this, object : BaseStateObserver<Sig>() {


            override fun getRespSuccess(it: Sig) {

                val userSig = it.userSig
                // Saved under userSig before the login call is made.
                KVUtil.put("userSig",userSig)
                initWechat(userSig)
            }


        })

    }


    override fun start() {
    }


}
