/*
 * Shows a step-count leaderboard. start() asks FuncViewModel for the ranking of waAcctId, and the
 * rankList observer spreads the reply over three places. Up to three leading entries fill the
 * podium slots through setRankUI, the remaining entries go into mData for the RecyclerView, and
 * resetUI fills the row for the account's own rank. The status callbacks reach mLayoutStatusView
 * through safe calls, so they do nothing until initView has assigned msvRank to it.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.common.utils.Constants
import com.pelletra.function.R
import com.pelletra.function.adapter.RankAdapter
import com.pelletra.function.entity.Ranking
import com.pelletra.function.entity.RankingList
import com.pelletra.function.viewmodel.FuncViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/step/rank")
class StepRankActivity: BaseActivity() {
    private val viewModel by viewModel<FuncViewModel>()
    /**
     * Glide shows the shared avatar drawable in place of a failed or fallback load, for both the
     * podium and the user's own avatar.
     */
    private val options = RequestOptions().fallback(com.pelletra.baselib.R.drawable.avatar).error(com.pelletra.baselib.R.drawable.avatar)

    /**
     * The adapter receives this list when it is created, so the observer edits it in place with
     * clear, addAll and removeAt rather than assigning a new list.
     */
    private var mData: ArrayList<Ranking> = arrayListOf()
    private val mAdapter by lazy { RankAdapter(this, mData, R.layout.item_step_rank) }

    /**
     * As a plain field it can be set from outside before start() runs; start() passes it unchanged
     * to getRanking.
     */
    @JvmField
    var waAcctId: String = ""

    /**
     * Each view is looked up on first access, so none of these may be read before the content
     * layout from layoutId() is in place.
     */
    private val msvRank by lazy { findViewById<MultipleStatusView>(R.id.msv_rank) }
    private val rlRank by lazy { findViewById<RecyclerView>(R.id.rl_rank) }
    private val layoutRank by lazy { findViewById<LinearLayout>(R.id.layout_rank) }
    private val layout1 by lazy { findViewById<LinearLayout>(R.id.layout_1) }
    private val layout2 by lazy { findViewById<LinearLayout>(R.id.layout_2) }
    private val layout3 by lazy { findViewById<LinearLayout>(R.id.layout_3) }
    private val ivAvatar1 by lazy { findViewById<ImageView>(R.id.iv_avatar_1) }
    private val ivAvatar2 by lazy { findViewById<ImageView>(R.id.iv_avatar_2) }
    private val ivAvatar3 by lazy { findViewById<ImageView>(R.id.iv_avatar_3) }
    private val civAvatar1 by lazy { findViewById<CircleImageView>(R.id.civ_avatar_1) }
    private val civAvatar2 by lazy { findViewById<CircleImageView>(R.id.civ_avatar_2) }
    private val civAvatar3 by lazy { findViewById<CircleImageView>(R.id.civ_avatar_3) }

    private val tvRankName1 by lazy { findViewById<TextView>(R.id.tv_rank_name_1) }
    private val tvRankName2 by lazy { findViewById<TextView>(R.id.tv_rank_name_2) }
    private val tvRankName3 by lazy { findViewById<TextView>(R.id.tv_rank_name_3) }
    private val tvRankStep1 by lazy { findViewById<TextView>(R.id.tv_rank_step_1) }
    private val tvRankStep2 by lazy { findViewById<TextView>(R.id.tv_rank_step_2) }
    private val tvRankStep3 by lazy { findViewById<TextView>(R.id.tv_rank_step_3) }

    private val tvRankRanking by lazy { findViewById<TextView>(R.id.tv_rank_ranking) }
    private val tvRankNickname by lazy { findViewById<TextView>(R.id.tv_rank_nickname) }
    private val tvRankStep by lazy { findViewById<TextView>(R.id.tv_rank_step) }
    private val civRankAvatar by lazy { findViewById<CircleImageView>(R.id.civ_rank_avatar) }

    override fun layoutId(): Int = R.layout.activity_step_rank

    override fun initData() {
        start()
    }

    override fun initTitle() {
    }

    override fun initView() {
        mLayoutStatusView = msvRank
        val layoutManager = LinearLayoutManager(this)
        rlRank.layoutManager = layoutManager
        rlRank.adapter = mAdapter
    }

    override fun observe() {
        // The observer is bound to this activity's lifecycle, so replies arrive only while the
        // activity is active.
        viewModel.rankList.observe(this, object : BaseStateObserver<RankingList>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: RankingList) {
                // On an empty reply, mData, the podium and the adapter are left as they were, and
                // the whole layoutRank block is hidden.
                if (it.rankinList.isEmpty()) {
                    layoutRank.visibility = View.GONE
                    mLayoutStatusView?.showEmpty()
                }else {
                    mData.clear()
                    mData.addAll(it.rankinList)

                    // The top entries go to the podium views; the rest stay in the list
                    if (mData.size >= 3) {
                        // The podium reads from it.rankinList rather than mData, so the removals
                        // that follow do not change which entries it shows.
                        for (i in 0..2) {
                            setRankUI(i, it.rankinList)
                        }
                        // Removal runs from the highest index down so earlier indices do not
                        // shift. For example, [A, B, C, D, E] puts A, B and C on the podium and
                        // leaves mData as [D, E].
                        mData.removeAt(2)
                        mData.removeAt(1)
                        mData.removeAt(0)
                    } else if (mData.size == 2) {
                        for (i in 0..1) {
                            setRankUI(i, it.rankinList)
                        }
                        mData.removeAt(1)
                        mData.removeAt(0)
                    } else if (mData.size == 1) {
                        setRankUI(0, it.rankinList)
                        mData.removeAt(0)
                    }
                    // The adapter is told that mData changed here, so the list shows the new
                    // entries right away.
                    mAdapter.notifyDataSetChanged()
                    // The own-rank row is filled only for a non-empty reply.
                    resetUI(it)
                }
            }

            // Switches the status view back to the content from its loading state.
            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }
        })
    }

    private fun resetUI(data: RankingList) {
        val ranking = data.ranking
        // A ranking of -1 shows the first fixed label, any value above 100 shows the second, and
        // anything else shows the number itself. So 57 shows "57", 100 shows "100" and 101 shows
        // the second label.
        tvRankRanking.text = when {
            ranking == -1 -> "暂无排行"
            ranking > 100 -> "未上榜"
            else -> ranking.toString()
        }
        tvRankNickname.text = data.nickname
        tvRankStep.text = getString(R.string.rank_step, data.step)
        // The image address is Constants.OSS with the avatar value appended directly, with no
        // separator added.
        Glide.with(this).load(Constants.OSS + data.avatar).apply(options).into(civRankAvatar)
    }

    private fun setRankUI(index: Int, list: List<Ranking>) {
        // Indices 0 to 2 select the first, second and third podium slots, and any other index
        // changes nothing. The caller must pass an index below list.size, or list[index] throws.
        when(index) {
            0 -> {
                layout1.visibility = View.VISIBLE
                ivAvatar1.visibility = View.VISIBLE
                tvRankName1.visibility = View.VISIBLE
                tvRankStep1.visibility = View.VISIBLE
                tvRankName1.text = list[index].nickname
                tvRankStep1.text = getString(R.string.rank_step, list[index].step)
                setImage(list[index].avatar, civAvatar1)
            }
            1 -> {
                layout2.visibility = View.VISIBLE
                ivAvatar2.visibility = View.VISIBLE
                tvRankName2.visibility = View.VISIBLE
                tvRankStep2.visibility = View.VISIBLE
                tvRankName2.text = list[index].nickname
                tvRankStep2.text = getString(R.string.rank_step, list[index].step)
                setImage(list[index].avatar, civAvatar2)
            }
            2 -> {
                layout3.visibility = View.VISIBLE
                ivAvatar3.visibility = View.VISIBLE
                tvRankName3.visibility = View.VISIBLE
                tvRankStep3.visibility = View.VISIBLE
                tvRankName3.text = list[index].nickname
                tvRankStep3.text = getString(R.string.rank_step, list[index].step)
                setImage(list[index].avatar, civAvatar3)
            }
        }
    }

    override fun start() {
        // The result is not returned here; it arrives later through the rankList observer
        // registered in observe().
        viewModel.getRanking(waAcctId)
    }

    private fun setImage(avatar: String?, view: CircleImageView) {
        Glide.with(this).load(Constants.OSS + avatar).apply(options).into(view)
    }

    /**
     * Closes the screen; the view argument is not used.
     */
    fun back(view: View) {
        finish()
    }
}
