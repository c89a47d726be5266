/*
 * Shows a two-list picker of question levels and their subjects, then records the user's choice.
 * The presenter's level menu arrives through showLevelMenu. That fills the level list and shows
 * the subjects of whichever level the adapter reports as selected. Tapping a level swaps in its
 * subjects. Tapping a subject that has an id stores the level id and subject id plus the subject
 * title in preferences, sets the shared questionLevel and posts QuestionLevelEvent. It then either
 * just closes, when launched with action SWITCH_SUBJECT, or opens FreeQuestionListActivity and
 * closes.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.FreeQuestionMenuView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.ExtraConstants
import com.lantavel.mfstudy.event.QuestionLevelEvent
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.model.bean.FreeQuestionMenuBean
import com.lantavel.mfstudy.presenter.FreeQuestionMenuPresenter
import com.lantavel.mfstudy.ui.adapter.LevelListAdapter
import com.lantavel.mfstudy.ui.adapter.SubjectListAdapter
import com.lantavel.mfstudy.ui.widget.TitleBarView

class FreeQuestionMenuActivity : BaseActivity(), FreeQuestionMenuView.View2  {

    /**
     * Both adapters start with empty lists; rows only appear once showLevelMenu or a level tap
     * supplies data.
     */
    private val mLevelListAdapter by lazy { LevelListAdapter(this, ArrayList(), R.layout.item_level_menu) }
    private val mSubjectListAdapter by lazy { SubjectListAdapter(this, ArrayList() , R.layout.item_level_menu_subject) }

    private lateinit var mLevelList: RecyclerView
    private lateinit var mSubjectList: RecyclerView

    private val mPresenter by lazy { FreeQuestionMenuPresenter() }

    override fun initViews() {
        // Registers this activity with the presenter, whose level menu comes back through
        // showLevelMenu below.
        mPresenter.setView(this)

        initRecyclerViews()
        initListeners()
    }

    private fun initRecyclerViews() {

        mLevelList = findViewById(R.id.levelList)

        mLevelList.run {
            layoutManager = LinearLayoutManager(this@FreeQuestionMenuActivity)
            adapter = mLevelListAdapter
        }

        mSubjectList = findViewById(R.id.subjectList)
        mSubjectList.run {
            layoutManager = LinearLayoutManager(this@FreeQuestionMenuActivity)
            adapter = mSubjectListAdapter
        }
    }

    private fun initListeners() {
        findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener{
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
            }

        })

        mLevelListAdapter.setOnLevelClickListener(object : LevelListAdapter.OnLevelClickListener {
            override fun onItemClick(item: FreeQuestionMenuBean.LevelItem, i: Int) {
                // The tapped level's subjects replace the subject list, and its position is passed
                // to selectLevel, which is what getSelectedLevel is later asked for when a subject
                // is tapped.
                mSubjectListAdapter.replaceSubjects(item.subject)
                mLevelListAdapter.selectLevel(i)
            }
        })

        mSubjectListAdapter.setListener(object : SubjectListAdapter.SubjectClickListener {
            override fun onSubjectClick(item: FreeQuestionMenuBean.Subject, i: Int) {
                // Subjects without an id are ignored: nothing is stored, posted or opened.
                if (item.id == null) return
                val levelItem = mLevelListAdapter.getSelectedLevel()
                // If no level is selected or its id is null, the tap also does nothing.
                levelItem?.id?.let {
                    PreferenceDelegate.put("level_menu_id", it)
                    PreferenceDelegate.put("free_subject_id", item.id)
                    // A null title is stored as an empty string, while questionLevel below still
                    // receives the raw, possibly null title.
                    if (item.title != null) {
                        PreferenceDelegate.put("free_subject_title", item.title)
                    } else {
                        PreferenceDelegate.put("free_subject_title", "")
                    }
                    // The home page reads the chosen level and subject from questionLevel.
                    FreeQuestionMenuBean.LocalLevelItem.questionLevel = FreeQuestionMenuBean.LocalLevelItem(it, item.id, item.title)
                    EventBus.post(QuestionLevelEvent())
                    // 切换科目时发送事件并关闭当前页面

                    intent.getSerializableExtra("action")?.run {
                        if (intent.getSerializableExtra("action") == PageType.SWITCH_SUBJECT) {
                            // The ExtraConstants object itself is posted as the event.
                            EventBus.post(ExtraConstants)
                            finish()
                            return
                        }
                    }

                    // Default path: open the question list and close this menu; the return leaves
                    // the listener.
                    Intent(this@FreeQuestionMenuActivity, FreeQuestionListActivity::class.java).let {
                        startIntent(it)
                        finish()
                        return
                    }
                }
            }

        })
    }

    override fun loadData() {
        mPresenter.loadLevelMenu()
    }

    override fun bindViews() {
    }

    override fun getLayoutId() = R.layout.activity_second_list

    /**
     * The list may be null and is passed to setData3 as is; if no level is reported selected, the
     * subject list keeps whatever it showed before.
     */
    override fun showLevelMenu(list: ArrayList<FreeQuestionMenuBean.LevelItem>?) {
        mLevelListAdapter.setData3(list)
        val selectedLevel = mLevelListAdapter.getSelectedLevel()
        selectedLevel?.let {
            mSubjectListAdapter.replaceSubjects(it.subject)
        }
    }

}
