/*
 * Lets the user edit their nickname. loadData fills the input from the stored user info and
 * remembers the current nickname. A text watcher keeps the submit button enabled only while the
 * trimmed input is non-blank, and the submit click checks the text before handing it to
 * UserNicknamePresenter. The presenter reports back through showMessage, which writes the new
 * nickname into the stored user info, saves it, posts CacheConstants and closes the screen.
 */
package com.lantavel.mfstudy.ui.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.MessageView
import com.lantavel.mfstudy.event.CacheConstants
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.presenter.UserNicknamePresenter
import com.lantavel.mfstudy.ui.widget.CustomButton
import com.lantavel.mfstudy.ui.widget.CustomEditText
import com.lantavel.mfstudy.ui.widget.TitleBarView

class UpdateUsernameActivity : BaseActivity(), MessageView.View2 {
    /**
     * Created on first use; initViews registers this activity as its view before initData attaches
     * any click listener that could call it.
     */
    private val mPresenter by lazy {
        UserNicknamePresenter()
    }

    override fun bindViews() {

    }

    override fun getLayoutId(): Int = R.layout.activity_update_username

    override fun initViews() {
        mPresenter.setView(this)
        initData()
    }

    private fun initData() {
        findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }
            override fun onRightClick() {
            }
        })
        findViewById<CustomEditText>(R.id.et_username).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<CustomButton>(R.id.btn_submit).isEnabled =
                        s != null && !TextUtils.isEmpty(s.toString().trim())
            }
        })
        findViewById<CustomButton>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val etText = findViewById<CustomEditText>(R.id.et_username).text
                // The checks run in order and the first match wins: blank input, then input equal
                // to the loaded nickname, then more than 8 characters; otherwise the text is sent.
                // For example, a 9-character name gets the length tip and no request.
                when {
                    TextUtils.isEmpty(etText) -> showToast("请输入的昵称为空")
                    nickname != null && nickname == etText.toString() -> showToast("您输入的昵称跟原来的一样")
                    etText.length > 8 -> showToast(getString(R.string.tip_update_username))
                    else -> mPresenter.updateNickname(etText.toString())
                }
            }
        })
    }

    override fun loadData() {
        val user = App.userInfoPref ?: return
        nickname = user.nickname
        // Set here as well because the setText below only runs when a nickname exists; with no
        // nickname the button stays disabled until the watcher sees non-blank input.
        findViewById<CustomButton>(R.id.btn_submit).isEnabled = !nickname?.trim().isNullOrEmpty()
        if (!TextUtils.isEmpty(nickname)) {
            findViewById<CustomEditText>(R.id.et_username).setText(nickname)
            findViewById<CustomEditText>(R.id.et_username).setSelection(nickname!!.length)
        }
    }

    /**
     * Nickname as loaded from the stored user info; it stays null until loadData finds a user, and
     * while null the unchanged-name check in the click handler never matches.
     */
    private var nickname: String? = null

    /**
     * The parameter shadows the field, so the value written and saved is the one passed in, not
     * the loaded nickname.
     */
    override fun showMessage(nickname: String) {
        val userPre = App.userInfoPref ?: return
        userPre.nickname = nickname
        App.saveUserInfo(userPre)
        EventBus.post(CacheConstants)
        finish()
    }
}
