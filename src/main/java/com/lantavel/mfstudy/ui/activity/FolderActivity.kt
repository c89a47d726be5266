/*
 * Shows the folders of the file classification kept in App preferences and opens FileActivity for
 * the tapped folder. loadData reads that stored classification to set the title and ask
 * FreeFilePresenter for folders, and showFreeFiles binds the result to FolderAdapter. The category
 * button opens ClassifyActivity. An SpConstants event only sets shouldRefresh, and the next
 * onStart does the reload.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.FreeFileListView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.SpConstants
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.model.bean.FreeFileBean
import com.lantavel.mfstudy.presenter.FreeFilePresenter
import com.lantavel.mfstudy.ui.adapter.FolderAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.DialogFactory
import kotlinx.android.synthetic.main.activity_folder.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FolderActivity : BaseActivity(), FreeFileListView.View2 {
    private val mResultAdapter by lazy {
        FolderAdapter(this, arrayListOf(), R.layout.item_folder)
    }
    private val mPresenter by lazy {
        FreeFilePresenter()
    }

    override fun initViews() {
        mPresenter.setView(this)

        findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@FolderActivity)
            adapter = mResultAdapter
        }
        setStatusView(multipleStatusView)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        findViewById<CustomTextView>(R.id.tv_category).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@FolderActivity, ClassifyActivity::class.java)
                intent.putExtra("action", PageType.CHOOSE_CLASSIFY)
                startIntent(intent)
            }
        })

        mResultAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                // Only DataBean items open a folder; the bean goes through the intent under
                // "data_bean", the key FileActivity reads back as its folder.
                if (item is FreeFileBean.DataBean) {
                    val folder = item
                    val intent = Intent(this@FolderActivity, FileActivity::class.java)
                    intent.putExtra("data_bean", folder)
                    startIntent(intent)
                }
            }

        })
    }

    override fun loadData() {
        // With no stored classification, or one without an id, an empty id is sent to the
        // presenter and the title keeps its layout text.
        if (App.getFileClassifyPref() != null && App.getFileClassifyPref()!!.id != null) {
            if (App.getFileClassifyPref()?.name != null) {
                tv_title.text = App.getFileClassifyPref()!!.name!!
            }
            mPresenter.loadFiles(App.getFileClassifyPref()!!.id!!)
        } else {
            mPresenter.loadFiles("")
        }

        if (App.getFileClassifyPref()?.name != null) {
            tv_title.text = App.getFileClassifyPref()!!.name!!
        }
    }

    /**
     * A null or empty list shows the empty state but leaves the adapter's previous folders in
     * place.
     */
    override fun showFreeFiles(list: ArrayList<FreeFileBean.DataBean>?) {
        if (list != null && list.size != 0) {
            statusView?.showContent()
            mResultAdapter.setData(list)
            mResultAdapter.notifyDataSetChanged()
        } else {
            statusView?.showEmpty()
        }
    }

    /**
     * Set from the event bus and cleared before reloading, so any number of events leads to a
     * single reload at the next onStart.
     */
    private var shouldRefresh = false

    override fun onStart() {
        super.onStart()

        if (shouldRefresh) {
            shouldRefresh = false
            loadData()
        }

        // A missing flag counts as not seen, so the guide appears on every start until its button
        // listener stores true.
        if (PreferenceDelegate.get("free_file_guide", false) != true) {
            DialogFactory.showGuideDialog(this, tv_category.text.toString(), false, DialogInterface.OnClickListener { dialog, which ->
                PreferenceDelegate.put("free_file_guide", true)
                dialog.dismiss()
            })
        }
    }

    /**
     * Runs on the main thread, so setting shouldRefresh needs no synchronization with onStart;
     * super still handles the event first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)

        when (event) {
            is SpConstants -> {
                shouldRefresh = true
            }
        }
    }

    override fun bindViews() {
    }

    override fun getLayoutId(): Int = R.layout.activity_folder

}
