/*
 * Runs an FM audio screen with three parts: a content area that switches between a menu fragment
 * and a detail fragment, a slide-up play panel, and a mini status bar, all driving a background
 * player service through its binder. Other code supplies a playlist with setPlayList and a menu
 * with setMenu, and the activity forwards those to the service and the fragments. Feedback comes
 * back two ways: EventBus events carry the play state and the current item, and a listener on the
 * binder feeds duration, buffer and position into the seek bar. currentIndex, currentItem and
 * isPanelVisible together decide what the title bar shows, what back does and what the panel
 * displays.
 */
package com.lantavel.mfstudy.ui.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RadioGroup
import android.widget.SeekBar
import androidx.fragment.app.FragmentTransaction
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ShareInfoCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.DateUtils
import com.lantavel.mfstudy.library_common.util.DensityUtils
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareResultCallback
import com.lantavel.mfstudy.model.bean.FMBean
import com.lantavel.mfstudy.model.bean.ShareInfoBean
import com.lantavel.mfstudy.player.FmBeanHolder
import com.lantavel.mfstudy.player.PlayerStateHolder
import com.lantavel.mfstudy.presenter.SharePresenter
import com.lantavel.mfstudy.service.FMPlayerService
import com.lantavel.mfstudy.ui.adapter.FMDialogListAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.fragment.FMDetailFragment
import com.lantavel.mfstudy.ui.fragment.FMMenuFragment
import com.lantavel.mfstudy.ui.widget.ListBottomDialog
import com.lantavel.mfstudy.ui.widget.TitleBarView
import com.lantavel.mfstudy.ui.widget.player.PlayerSize
import com.lantavel.mfstudy.ui.widget.player.PlayerState
import com.lantavel.mfstudy.ui.widget.player.listener.FMPlayListener
import com.lantavel.mfstudy.ui.widget.player.clickdialog.AnimatedDialog
import com.lantavel.mfstudy.ui.widget.player.clickdialog.ShareDialog
import com.lantavel.mfstudy.ui.widget.player.clickdialog.ShowSpeedView
import com.lantavel.mfstudy.ui.widget.player.clickdialog.SpeedOption
import com.lantavel.mfstudy.ui.widget.question_widget.QuestionImageGetter
import kotlinx.android.synthetic.main.activity_fm.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FMActivity : BaseActivity(), ShareInfoCallback.Callback, ShareResultCallback {
    /**
     * 0 selects the menu fragment and 1 the detail fragment; it is saved in onSaveInstanceState,
     * read back in onCreate, and drives the title bar and back navigation.
     */
    private var currentIndex: Int = 0
    /**
     * Mirrors the last PlayerStateHolder event: any state other than NotPlaying counts as playing,
     * and the play buttons toggle on it.
     */
    private var isPlaying = false
    /**
     * Set only when the show or hide animation ends, so while a panel animation runs it still
     * holds the previous value.
     */
    private var isPanelVisible = false
    /**
     * Must be set by setMenu before index 1 can be shown; initViews checks isInitialized so a
     * restored index 1 without a menu falls back to the menu fragment.
     */
    private lateinit var fmMenu: FMBean.DataBean
    /**
     * Null until an item is chosen; several play and panel clicks are ignored while it is null.
     */
    private var currentItem: FMBean.DataBean? = null
    /**
     * Null until onShareInfo delivers it; the title bar's right click opens the share dialog only
     * once it is set.
     */
    private var shareInfo: ShareInfoBean.DataBean? = null

    private var menuFragment: FMMenuFragment? = null
    private var detailFragment: FMDetailFragment? = null
    /**
     * Built lazily on the first showMenuDialog call and reused afterwards.
     */
    private var progressDialog: ListBottomDialog? = null
    private var speedDialog: AnimatedDialog? = null

    /**
     * Null until onServiceConnected; every call goes through ?., so taps made before binding do
     * nothing.
     */
    private var playerService: FMPlayerService.PlayerBinder? = null
    /**
     * The same list object is handed to the adapter and to the service; setPlayList refills it in
     * place rather than replacing it, so that shared reference stays valid.
     */
    private val fmList = ArrayList<FMBean.DataBean>()
    private val mFMListAdapter by lazy { FMDialogListAdapter(this, fmList, R.layout.item_fm_selected) }

    override fun getLayoutId(): Int {
        return R.layout.activity_fm
    }

    override fun bindViews() {
    }

    override fun loadData() {
    }

    /**
     * Replaces the playlist, marks data as current and opens the panel. Playback restarts only
     * when the service is on another index: if index 2 is playing, i = 2 keeps the position, while
     * i = 3 calls playAt(3) and then start. Before the service connects, the null-safe calls skip,
     * so only the UI changes.
     */
    fun setPlayList(dataList: ArrayList<FMBean.DataBean>, data: FMBean.DataBean, i: Int) {
        fmList.clear()
        fmList.addAll(dataList)
        playerService?.setPlayList(fmList)
        currentItem = data
        refreshCurrentItem()
        showPlayPanel()
        if (playerService?.getCurrentIndex() != i) {
            playerService?.playAt(i)
            playerService?.start()
        }
    }

    /**
     * Stores the menu and then switches to the detail fragment, which reuses an existing detail
     * fragment and pushes the new menu into it.
     */
    fun setMenu(menu: FMBean.DataBean) {
        this.fmMenu = menu
        showFragment(1)
    }

    /**
     * Hides both fragments, then shows the one for index, creating and adding it under a tag the
     * first time. An index other than 0 or 1 leaves both hidden but is still stored. The commit
     * allows state loss, so a call made after state saving does not throw.
     */
    private fun showFragment(index: Int) {
        val transation = supportFragmentManager.beginTransaction()
        hideFragments(transation)
        when (index) {
            0 -> {
                // show returns the transaction, which is never null, so the elvis branch runs only
                // when menuFragment has not been created yet.
                menuFragment?.let { transation.show(it) } ?: FMMenuFragment.newInstance().also {
                    menuFragment = it
                    transation.add(R.id.rv_content, it, "menu")
                }
            }
            1 -> {
                // This block also ends in show, so the new-instance branch runs only while
                // detailFragment is null.
                detailFragment?.let {
                    it.setMenu(fmMenu)
                    transation.show(it)
                } ?: FMDetailFragment.newInstance(fmMenu).also {
                    detailFragment = it
                    transation.add(R.id.rv_content, it, "detail")
                }
            }
        }
        currentIndex = index
        updateTitleBar()
        transation.commitAllowingStateLoss()
    }

    private fun hideFragments(transation: FragmentTransaction) {
        menuFragment?.let { transation.hide(it) }
        detailFragment?.let { transation.hide(it) }
    }

    /**
     * Called once from initViews, after the layout exists, to wire every click, the seek bar and
     * the list dialog.
     */
    private fun bindTitleBarListeners() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                handleBack()
            }

            override fun onRightClick() {
                if (shareInfo != null) {
                    showShareDialog()
                } else {
                    mPresenter.isViewAttached()
                }
            }
        })
        lv_fm_status.setOnClickListener {
            if (currentItem != null) {
                showPlayPanel()
            }
        }
        // Seek bar values are the service's millisecond position and duration. The seek is sent
        // only on release; while dragging, only the time label follows, so 95000 shows
        // formatClock(95).
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                playerService?.seekTo(seekBar.progress)
            }

            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    tv_play_time.text = DateUtils.formatClock((progress / 1000).toLong())
                }
            }
        })
        // The panel's play button toggles playback only after an item has been chosen.
        iv_play.setOnClickListener {
            if (currentItem != null) {
                if (isPlaying) {
                    playerService?.pause()
                } else {
                    playerService?.start()
                }
            }
        }
        iv_play_state.setOnClickListener {
            if (isPlaying) {
                playerService?.pause()
            } else {
                playerService?.start()
            }
        }
        iv_previous.setOnClickListener {
            playerService?.playPrevious()
        }
        iv_next.setOnClickListener {
            playerService?.playNext()
        }
        iv_state_next.setOnClickListener {
            if (currentItem != null) {
                playerService?.playNext()
            }
        }
        lv_state_tag.setOnClickListener {
            if (currentItem != null) {
                showPlayPanel()
            }
        }
        iv_menu.setOnClickListener {
            showMenuDialog()
        }
        tv_speed.setOnClickListener {
            showSpeedDialog()
        }
        // position indexes fmList, the same list given to the service, so it is used directly as
        // the play index, with the same already-playing check as setPlayList.
        mFMListAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, position: Int) {
                when (data) {
                    is FMBean.DataBean -> {
                        currentItem = data
                        refreshCurrentItem()
                        if (playerService?.getCurrentIndex() != position) {
                            playerService?.playAt(position)
                            playerService?.start()
                        }
                    }
                }
            }
        })
    }

    /**
     * The presenter gets its view before any click can reach it, the start fragment is chosen with
     * the menu fallback, and the service is bound last.
     */
    override fun initViews() {
        mPresenter.setView(this)
        bindTitleBarListeners()
        showFragment(if (currentIndex == 1 && !::fmMenu.isInitialized) 0 else currentIndex)
        bindPlayerService()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            currentIndex = it.getInt("currentIndex")
        }
        // currentIndex is read from the saved state before super.onCreate, because the base class
        // presumably calls initViews from there, and initViews shows that index when its menu is set.
        // Reading it afterwards would always open the menu fragment first.
        super.onCreate(savedInstanceState)
    }

    /**
     * Back order: close the panel first, then go from detail to menu, and finish only from the
     * menu. The title bar's left button and the system back key share this path.
     */
    private fun handleBack() {
        if (isPanelVisible) {
            hidePlayPanel()
        } else if (currentIndex == 1) {
            showFragment(0)
        } else {
            finish()
        }
    }

    /**
     * Only currentIndex is written to the bundle.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("currentIndex", currentIndex)
    }

    override fun onBackPressed() {
        handleBack()
    }

    /**
     * Delivered on the main thread because every branch touches views; the base handler runs
     * first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        when (event) {
            is PlayerStateHolder -> {
                isPlaying = event.state != PlayerState.NotPlaying
                updatePlayButtons()
            }
            is FmBeanHolder -> {
                // When the service changes item, for example after playNext, the selection mark
                // and labels follow it.
                currentItem = event.fmBean
                refreshCurrentItem()
            }
        }
    }

    /**
     * Starting as well as binding gives the service a started state, which under Android rules
     * outlives this binding.
     */
    private fun bindPlayerService() {
        val intent = Intent(this, FMPlayerService::class.java)
        startService(intent)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Playback stops and the listener is cleared before unbinding, so the service no longer calls
     * back into this activity's views.
     */
    private fun unbindPlayerService() {
        playerService?.stop()
        playerService?.setPlayListener(null)
        unbindService(serviceConnection)
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName) {
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast holds only for the binder type that FMPlayerService returns.
            playerService = service as FMPlayerService.PlayerBinder
            playerService?.setPlayListener(object : FMPlayListener {
                override fun onSelectData(bean: FMBean.DataBean) {
                    // The bean goes to the detail fragment's appendMenu; if that fragment was
                    // never created, it is dropped.
                    detailFragment?.appendMenu(bean)
                }

                override fun onBufferChanged(i: Int) {
                    updateSecondaryProgress(i)
                }

                override fun onDurationChanged(i: Int) {
                    updateTotalTime(i)
                }

                override fun onPositionChanged(i: Int) {
                    updatePlayProgress(i)
                }
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        unbindPlayerService()
    }

    private fun updatePlayButtons() {
        if (isPlaying) {
            iv_play.setImageResource(R.mipmap.ic_stop_4)
            iv_play_state.setImageResource(R.mipmap.ic_state_stop)
        } else {
            iv_play.setImageResource(R.mipmap.ic_start_4)
            iv_play_state.setImageResource(R.mipmap.ic_state_start)
        }
    }

    /**
     * Flags as selected only the entry whose id equals the current one: with ids 5, 7 and 9 and
     * current id 7, only the second is flagged. A null id leaves the flags untouched. The mini bar
     * appears on the first call, and panel details are rebound only while the panel is open;
     * otherwise the panel binds them when its slide-in ends.
     */
    private fun refreshCurrentItem() {
        currentItem?.let {
            val id = it.id
            id?.let {
                fmList.forEach {
                    it.selected = it.id == id
                }
                mFMListAdapter.notifyDataSetChanged()
            }
        }
        if (lv_fm_status.visibility == View.GONE) {
            lv_fm_status.visibility = View.VISIBLE
        }
        tv_play_name.text = currentItem?.name
        if (isPanelVisible) {
            bindPlayInfo()
        }
    }

    /**
     * The dialog is as tall as the display and shares the adapter, so later notifyDataSetChanged
     * calls show up in it.
     */
    private fun showMenuDialog() {
        if (progressDialog == null) {
            val height = windowManager.defaultDisplay.height
            progressDialog = ListBottomDialog(this, "", false, height, mFMListAdapter)
        }
        progressDialog?.setCanceledOnTouchOutside(true)
        progressDialog?.show()
    }

    /**
     * A new dialog is built on each call, but it is shown only when the service is connected and
     * reports a speed. Each radio id maps to a SpeedOption and a matching label; any other id just
     * dismisses the dialog.
     */
    private fun showSpeedDialog() {
        speedDialog = AnimatedDialog(this, PlayerSize.Small)
        val speed = playerService?.getSpeed()
        speed?.let {
            val view = ShowSpeedView(this, it)
            speedDialog?.setContentView(view)
            speedDialog?.show()
            view.setOnSpeedCheckedChangedListener(object : ShowSpeedView.SpeedCheckedListener {
                override fun onSpeedChecked(group: RadioGroup?, checkId: Int) {
                    when {
                        checkId == R.id.rb_speed_normal -> {
                            playerService?.setSpeed(SpeedOption.One)
                            tv_speed.text = "1.0X"
                        }
                        checkId == R.id.rb_speed_onequartern -> {
                            playerService?.setSpeed(SpeedOption.OneQuartern)
                            tv_speed.text = "1.25X"
                        }
                        checkId == R.id.rb_speed_onehalf -> {
                            playerService?.setSpeed(SpeedOption.OneHalf)
                            tv_speed.text = "1.5X"
                        }
                        checkId == R.id.rb_speed_twice -> {
                            playerService?.setSpeed(SpeedOption.Twice)
                            tv_speed.text = "2.0X"
                        }
                    }
                    speedDialog?.dismiss()

                }
            })
        }
    }

    //=========================================
    //  分享
    //=========================================
    override fun onShareInfo(bean: ShareInfoBean.DataBean) {
        // The presenter delivers the share data here, and the dialog opens at once.
        this.shareInfo = bean
        showShareDialog()
    }

    /**
     * Presenter messages are passed to the base message display with their code.
     */
    override fun showShareMessage(msg: String, code: Int) {
        showMessage(msg, code)
    }

    /**
     * Without share data, an error message is shown instead. A chosen channel goes to the
     * presenter, with this activity as the result callback.
     */
    private fun showShareDialog() {
        shareInfo?.let {
            ShareDialog(this, PlayerSize.Small, null, 2, object : ShareDialog.ShareCallback {
                override fun onShare(channel: ShareChannel) {
                    mPresenter.share(this@FMActivity, channel, this@FMActivity, shareInfo!!)
                }

                override fun onShareError(msg: String, code: Int) {
                    showToast(msg)
                }
            })
        } ?: showMessage("分享参数错误", CommonCodes.ERROR)
    }

    /**
     * Fills the panel from currentItem. content is rendered as HTML with an image getter bound to
     * tv_desc. length is passed to formatClock without dividing by 1000, so "125" becomes
     * formatClock(125). A non-numeric value is swallowed and the label keeps its old text until
     * onDurationChanged overwrites it.
     */
    private fun bindPlayInfo() {
        currentItem?.let {
            tv_play_title.text = it.name
            tv_desc.text = Html.fromHtml(it.content, QuestionImageGetter(tv_desc, this), null)
            try {
                if (!TextUtils.isEmpty(it.length)) {
                    tv_total_time.text = DateUtils.formatClock((it.length!!).toLong())
                }
            } catch (e: Exception) {
            }

            // The cover is centre-cropped, then its corners are rounded by 4dp converted to
            // pixels, with a placeholder shown while it loads.
            Glide.with(this).load(it.img_url).apply(
                    RequestOptions().transforms(
                            CenterCrop(), RoundedCorners(DensityUtils.dp2px(applicationContext, 4f)))
            ).placeholder(R.mipmap.ic_thumb_default).into(iv_play_cover)
        }
    }

    /**
     * The panel becomes visible before the slide-in, and the content area is hidden only when it
     * ends. Because fillAfter is false, the final state comes from these visibility changes, not
     * from the animation.
     */
    private fun showPlayPanel() {
        val animIn = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_400)
        animIn.fillAfter = false
        animIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                rv_content.visibility = View.GONE
                bindPlayInfo()
                resetTitleBar()
                isPanelVisible = true
            }

            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        lv_play.visibility = View.VISIBLE
        // Stops any animation still running on the panel before this one starts.
        lv_play.clearAnimation()
        lv_play.startAnimation(animIn)
    }

    /**
     * The content area is shown as soon as the slide-out starts, so it is visible underneath. The
     * panel is removed and the title bar restored for currentIndex only when the slide-out ends.
     */
    private fun hidePlayPanel() {
        val animIn = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out_400)
        animIn.fillAfter = false
        animIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                rv_content.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                lv_play.visibility = View.GONE
                updateTitleBar()
                isPanelVisible = false
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        lv_play.clearAnimation()
        lv_play.startAnimation(animIn)
    }

    /**
     * While the panel covers the screen, the title is blanked and the right icon cleared with -1,
     * the same value updateTitleBar uses for the detail view.
     */
    private fun resetTitleBar() {
        title_bar.setTitle("")
        title_bar.setRightIcon(-1)
        title_bar.hideRightIcon()
    }

    /**
     * The menu view shows its title and the share icon, and the detail view shows its title with
     * no icon. refresh applies the change.
     */
    private fun updateTitleBar() {
        if (currentIndex == 0) {
            title_bar.setTitle(R.string.mf_fm)
            title_bar.setRightIcon(R.mipmap.ic_share_file)
        } else if (currentIndex == 1) {
            title_bar.setTitle(R.string.fm_detail)
            title_bar.setRightIcon(-1)
        }
        title_bar.refresh()
    }

    /**
     * totalTime is in milliseconds: it becomes the seek bar maximum, and the label shows it in
     * seconds, so 185000 shows formatClock(185).
     */
    private fun updateTotalTime(totalTime: Int) {
        seekbar.max = totalTime
        tv_total_time.text = DateUtils.formatClock((totalTime / 1000).toLong())
    }

    /**
     * The buffer value is used unscaled, on the same scale as the seek bar maximum.
     */
    private fun updateSecondaryProgress(progress: Int) {
        seekbar.secondaryProgress = progress
    }

    private fun updatePlayProgress(progress: Int) {
        seekbar.progress = progress
        tv_play_time.text = DateUtils.formatClock((progress / 1000).toLong())
    }

    /**
     * Created on first use, which is the setView call in initViews.
     */
    private val mPresenter: SharePresenter by lazy { SharePresenter() }
}
