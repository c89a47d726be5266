/*
 * Shows a four-page onboarding sequence inside a ViewFlipper, with each page built from
 * image-resource arrays that share the same page index. Horizontal flings, picked up by a
 * GestureDetector, move between pages. currentPage tracks the position, and the skip link is
 * hidden on the final page when moving forward. The skip link and the final page's button do the
 * same thing: they store the "guide" preference as true, open MainActivity and finish this
 * activity.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.ui.widget.CustomButton
import kotlinx.android.synthetic.main.activity_guide.*

/**
 * @描述：app引导页
 */
class GuideActivity : BaseActivity(), GestureDetector.OnGestureListener {

    /**
     *当前页码
     */
    private var currentPage: Int = 0
    /**
     *引导页总页数
     */
    private val pageCount: Int = 4

    /**
     * logo等引导图片
     */
    private val logoIds = arrayOf(R.mipmap.ic_guide_logo1, R.mipmap.ic_guide_logo2, R.mipmap.ic_guide_logo3, R.mipmap.ic_guide_logo4)
    // Indexed in step with logoIds, so it needs at least as many entries as logoIds.
    private val titleIds = arrayOf(R.mipmap.ic_guide_title1, R.mipmap.ic_guide_title2, R.mipmap.ic_guide_title3, R.mipmap.ic_guide_title4)
    // Read only for pages before the last one, so the fourth entry is never displayed.
    private val tagIds = arrayOf(R.mipmap.ic_guide_tag1, R.mipmap.ic_guide_tag2, R.mipmap.ic_guide_tag3, R.mipmap.ic_guide_tag3)

    // Created on first touch, with this activity as listener, so onFling receives the recognised
    // gestures.
    private val detector: GestureDetector by lazy {
        GestureDetector(applicationContext, this@GuideActivity)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun bindViews() {
    }

    override fun loadData() {
    }

    // Adds one page per logo to viewFlipper in index order, so the flipper's child position equals
    // currentPage. Pages are inflated with attachToRoot false and then added once with addView.
    // Only the last page swaps its tag image for the continue button.
    override fun initViews() {
        for (i in logoIds.indices) {
            val logoId: Int = logoIds[i]
            val convertView = layoutInflater.inflate(R.layout.item_guide, viewFlipper, false)
            convertView.findViewById<ImageView>(R.id.iv_logo).setImageResource(logoId)
            convertView.findViewById<ImageView>(R.id.iv_title).setImageResource(titleIds[i])
            if (i == logoIds.size - 1) {
                convertView.findViewById<ImageView>(R.id.iv_tag).visibility = View.GONE
                convertView.findViewById<CustomButton>(R.id.btn_continus).visibility = View.VISIBLE
                convertView.findViewById<CustomButton>(R.id.btn_continus).setOnClickListener {
                    PreferenceDelegate.put("guide", true)
                    val intent = Intent(this@GuideActivity, MainActivity::class.java)
                    startIntent(intent)
                    finish()
                }
            } else {
                convertView.findViewById<CustomButton>(R.id.btn_continus).visibility = View.GONE
                convertView.findViewById<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                convertView.findViewById<ImageView>(R.id.iv_tag).setImageResource(tagIds[i])
            }
            viewFlipper.addView(convertView)
        }
        tv_jump.setOnClickListener {
            PreferenceDelegate.put("guide", true)
            val intent = Intent(this@GuideActivity, MainActivity::class.java)
            startIntent(intent)
            finish()
        }
    }

    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?) {
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Mostly vertical flings are ignored. For example, dx 50 and dy 200 returns false.
        if (Math.abs(e1.y - e2.y) > Math.abs(e1.x - e2.x)) {
            return false
        }

        // A leftward fling of more than 120 px advances a page. The distance is start x minus end
        // x, for example 400 minus 200 gives 200. On the last page currentPage stays put, but the
        // fling is still consumed.
        if (e1.x - e2.x > 120) {
            if (currentPage < (pageCount - 1)) {
                currentPage++
                if (currentPage == pageCount - 1) {
                    tv_jump.visibility = View.GONE
                } else {
                    tv_jump.visibility = View.VISIBLE
                }
                // Animations are assigned before showNext so the transition slides in the swipe's
                // direction.
                viewFlipper.inAnimation = AnimationUtils.loadAnimation(this@GuideActivity, R.anim.push_left_in)
                viewFlipper.outAnimation = AnimationUtils.loadAnimation(this@GuideActivity, R.anim.push_left_out)
                viewFlipper.showNext()
            }
            return true
        } else if (e1.x - e2.x < -120) {
            // Moving back stops at page 0, and the rightward fling is still consumed there.
            if (currentPage > 0) {
                currentPage--
                if (currentPage == pageCount - 1) {
                    tv_jump.visibility = View.GONE
                } else {
                    tv_jump.visibility = View.VISIBLE
                }
                viewFlipper.inAnimation = AnimationUtils.loadAnimation(this@GuideActivity, R.anim.push_right_in)
                viewFlipper.outAnimation = AnimationUtils.loadAnimation(this@GuideActivity, R.anim.push_right_out)
                viewFlipper.showPrevious()
            }
            return true
        }
        return false
    }

    // Every event is fed to the detector before normal dispatch, so flings over child views and
    // buttons still register. The detector's result is ignored here, and children still receive
    // the event.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        detector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    // Handles only the events that no child consumed.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return detector.onTouchEvent(event)
    }
}
