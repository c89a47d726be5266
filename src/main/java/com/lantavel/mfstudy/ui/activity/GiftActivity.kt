/*
 * Lists gift packages for the current user and lets them exchange the selected one. loadData asks
 * the presenter for gifts using the stored user id. showGoods resets the selection and refills the
 * adapter, and shows a page-closing warning when every item reports isBuy. Submit checks three
 * things in order: a gift with gifts_goods_id is selected, a user id exists, and a mobile number
 * exists. If the user id is missing it sends the user to login, and if only the mobile is missing
 * it sends them to mobile binding with the gift attached. A LoginEvent reloads the data, and
 * finishRefresh and showEmpty both end in closing the page.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.GiftView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.LoginEvent
import com.lantavel.mfstudy.event.RouteConstants
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.model.bean.GiftListBean
import com.lantavel.mfstudy.presenter.GiftPresenter
import com.lantavel.mfstudy.ui.adapter.GiftListAdapter
import com.lantavel.mfstudy.ui.widget.CustomButton
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GiftActivity : BaseActivity(), GiftView.View2 {

    /**
     * Backing list handed to the adapter when it is first created; later results arrive through
     * setData.
     */
    private val mGoodsList: ArrayList<GiftListBean.GoodsItem> = ArrayList()
    private val mPresenter by lazy { GiftPresenter() }
    private val mResultAdapter by lazy { GiftListAdapter(this, mGoodsList, R.layout.item_new_gift) }

    override fun bindViews() {

    }

    override fun initViews() {
        mPresenter.setView(this)
        initRecyclerView()
        initSubmitButton()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.mRecyclerView).run {
            layoutManager = LinearLayoutManager(this@GiftActivity)
        }
        // Each line looks the same view up again; nested scrolling is turned off on it.
        findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.mRecyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mResultAdapter
    }

    private fun initSubmitButton() {
        findViewById<CustomButton>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val selectedGift = mResultAdapter.getSelectedItem()
                // With no selection or a selection lacking gifts_goods_id, only the toast asking
                // the user to select a gift first is shown.
                if (selectedGift?.gifts_goods_id != null) {
                    val userInfoBean = App.userInfoPref
                    if (userInfoBean?.userid != null) {
                        if (!TextUtils.isEmpty(userInfoBean.mobile)) {
                            // The user id was checked non-null and the mobile non-empty just
                            // above, which is what the two !! assertions depend on.
                            mPresenter.exchangeGift(userInfoBean.userid!!, selectedGift.gifts_goods_id, userInfoBean.mobile!!)
                        } else {
                            Intent(this@GiftActivity, BindMobileActivity::class.java).run {
                                // The binding page receives GET_REWARD as its action and the
                                // chosen gift as data_bean.
                                putExtra("action", PageType.GET_REWARD)
                                putExtra("data_bean", selectedGift)
                                startIntent(this)
                            }
                        }
                    } else {
                        Intent(this@GiftActivity, LoginActivity::class.java).run {
                            startIntent(this)
                        }
                    }
                } else {
                    showToast("请先选择礼包")
                }
            }

        })
    }

    override fun loadData() {
        val userInfoBean = App.userInfoPref
        // A logged-out user gives a null id, which is passed to the presenter unchanged.
        mPresenter.loadGiftInfo(userInfoBean?.userid)
    }

    override fun showGoods(list: ArrayList<GiftListBean.GoodsItem>?) {
        list?.let {
            // The selection is cleared before the data is replaced, so no earlier choice carries
            // over to the new items.
            mResultAdapter.clearSelection()
            mResultAdapter.setData(it)
            mResultAdapter.notifyDataSetChanged()

            // For example, with three items all reporting isBuy the warning appears; if any one is
            // not bought, the loop breaks and nothing is shown.
            var isAllBuy = true
            for (giftItem in it) {
                if (!giftItem.isBuy()) {
                    isAllBuy = false
                    break
                }
            }
            if (isAllBuy) {
                showWarning(getString(R.string.gift_tip))
            }

        }
    }

    override fun getLayoutId() = R.layout.activity_new_gift

    override fun finishRefresh() {
        showWarning(getString(R.string.gift_rewarded_tip))
    }

    override fun showEmpty() {
        // eventBusHandle below finishes this activity when it receives RouteConstants.
        EventBus.post(RouteConstants)
    }

    private fun showWarning(s: String) {
        // Pressing the button finishes the activity and then dismisses the dialog; both the
        // all-bought and the rewarded paths end here.
        showDialog(getString(R.string.warn_tip), s,
                getString(R.string.i_know), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                finish()
                dialog.dismiss()
            }
        })
    }

    /**
     * Handled on the main thread; a LoginEvent reloads the gifts only when user info is now
     * present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        when (event) {
            is LoginEvent -> {
                App.userInfoPref?.run {
                    loadData()
                }
            }
            is RouteConstants -> {
                finish()
            }
        }
    }

}
