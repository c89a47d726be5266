/*
 * Shows the list of file categories from FreeFilePresenter2, marks the one already saved as the
 * user's choice, and saves a new choice when an item is tapped. initViews attaches the presenter
 * and sets up the list and click handlers, and loadData starts the fetch, whose result arrives in
 * onFreeFiles. On a tap the choice is stored with App.setFileClassifyPref and SpConstants is
 * posted; the screen then opens FolderActivity if it was started without an "action" extra, or
 * simply closes otherwise.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.FreeFileCallback
import com.lantavel.mfstudy.event.SpConstants
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.model.bean.FreeFileBean
import com.lantavel.mfstudy.presenter.FreeFilePresenter2
import com.lantavel.mfstudy.ui.adapter.ClassifyAdapter
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_classify.*

class ClassifyActivity : BaseActivity(), FreeFileCallback.Callback {
    // Only checked for null; its value is never read.
    private val action by lazy { intent.getSerializableExtra("action") }
    // Starts empty and is filled by replaceData in onFreeFiles.
    private val mResultAdapter by lazy { ClassifyAdapter(this, arrayListOf(), R.layout.item_classify) }
    private val mPresenter: FreeFilePresenter2 by lazy { FreeFilePresenter2() }

    override fun getLayoutId() = R.layout.activity_classify

    override fun bindViews() {
    }

    override fun initViews() {
        mPresenter.setView(this)
        setupRecycler()
        setupTitleAndClicks()
    }

    private fun setupRecycler() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mResultAdapter

        setStatusView(multipleStatusView)
    }

    private fun setupTitleAndClicks() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
            }
        })

        mResultAdapter.setListener(object : ClassifyAdapter.ClassifyItemListener {
            override fun onItemClick(item: FreeFileBean.DataBean, position: Int) {
                // Updates the adapter's selection before the choice is stored and the event is
                // posted.
                mResultAdapter.selectItem(position)

                App.setFileClassifyPref(item)
                EventBus.post(SpConstants)

                // Opened without an action: continue to the folder screen
                if (null == action) {
                    startIntent(Intent(this@ClassifyActivity, FolderActivity::class.java))
                    finish()
                } else {
                    finish()
                }
            }
        })
    }

    override fun loadData() {
        // Results come back through onFreeFiles.
        mPresenter.loadFreeFiles()
    }

    override fun onFreeFiles(beans: ArrayList<FreeFileBean.DataBean>?) {
        // A null or empty result leaves the current list unchanged.
        if (null != beans && beans.size > 0) {
            for (bean in beans) {
                // Entries with an empty id or name are still shown but are never marked as
                // selected.
                if (!TextUtils.isEmpty(bean.id) && !TextUtils.isEmpty(bean.name)) {
                    // With no saved choice nothing is marked. For example, if the saved id is "3",
                    // only the entry with id "3" is marked.
                    App.getFileClassifyPref()?.let {
                        if (bean.id == it.id) {
                            bean.selected = true
                        }
                    }
                }
            }

            mResultAdapter.replaceData(beans)
        }
    }
}
