/*
 * Shows and edits the stored user profile. loadData fills the nickname, sex and avatar views from
 * App.userInfoPref. The nickname row opens UpdateUsernameActivity, the sex row opens a two-choice
 * dialog, and the avatar opens a camera-or-gallery dialog. Chosen images come back through
 * onActivityResult as a local file path that is passed to AvatarPresenter.uploadImage, and sex
 * choices go through updateUserInfo. The presenter answers through showPrompt with a new avatar
 * URL or showWarning with a new sex code, and each saves the change into the stored user info; a
 * CacheConstants event makes the screen reload all fields.
 */
package com.lantavel.mfstudy.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.MediaStore
import android.view.View
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.PromptView
import com.lantavel.mfstudy.event.CacheConstants
import com.lantavel.mfstudy.library_common.util.BitmapUtils
import com.lantavel.mfstudy.library_common.util.PermissionUtils
import com.lantavel.mfstudy.library_common.util.ThreadUtils
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.media.GlideImageEngine
import com.lantavel.mfstudy.model.bean.IDNameBean
import com.lantavel.mfstudy.presenter.AvatarPresenter
import com.lantavel.mfstudy.ui.widget.ChoiceDialog
import com.lantavel.mfstudy.ui.widget.IconItemView
import com.lantavel.mfstudy.ui.widget.TitleBarView
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.Date

class UserInfoActivity : BaseActivity(), PromptView.View2 {
    private val mPresenter by lazy {
        AvatarPresenter()
    }
    // Request code for the system gallery picker
    private val pickRequestCode = 177

    /**
     * Returns the app cache directory path, creating the directory first if it is missing. It is
     * used both as the PictureSelector compression target and as the folder for the decoded picker
     * image.
     */
    private fun getCachePath(): String {
        val cacheDir = applicationContext.cacheDir
        if (cacheDir?.exists() != true) {
            cacheDir?.mkdirs()
        }
        return cacheDir.absolutePath
    }

    override fun bindViews() {
    }

    override fun getLayoutId(): Int = R.layout.activity_personal_msg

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
        findViewById<IconItemView>(R.id.item_username).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startIntent(Intent(this@UserInfoActivity, UpdateUsernameActivity::class.java))
            }
        })
        findViewById<IconItemView>(R.id.item_sex).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openSexDialog()
            }
        })
        findViewById<CircleImageView>(R.id.iv_avater).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showAvatarDialog()
            }
        })
    }

    override fun loadData() {
        val userPre = App.userInfoPref ?: return
        findViewById<IconItemView>(R.id.item_username).setTvRight(userPre.nickname)
        // Sex is stored as a code: "1" and "2" map to the two labels, and any other value,
        // including null or empty, shows the unknown label.
        findViewById<IconItemView>(R.id.item_sex).setTvRight(
                when (userPre.sex) {
                    "1" -> getString(R.string.sex_boy)
                    "2" -> getString(R.string.sex_girl)
                    else -> getString(R.string.sex_unknow)
                })
        ImageLoader.with(this).load(userPre.avatar).placeholder(R.mipmap.ic_un_login).into(findViewById<CircleImageView>(R.id.iv_avater))
    }

    /**
     * Receives the uploaded avatar URL, stores and saves it, and shows it at once. It then posts
     * CacheConstants so screens that react to that event reload from the stored user info.
     */
    override fun showPrompt(imgURL: String) {
        val userPre = App.userInfoPref ?: return
        userPre.avatar = imgURL
        App.saveUserInfo(userPre)
        ImageLoader.with(this).load(userPre.avatar).placeholder(R.mipmap.new_user).into(findViewById<CircleImageView>(R.id.iv_avater))
        EventBus.post(CacheConstants)
    }

    /**
     * Receives the new sex code, saves it and updates only the sex row, using the same
     * code-to-label mapping as loadData; no event is posted here.
     */
    override fun showWarning(sex: String) {
        val userPre = App.userInfoPref ?: return
        userPre.sex = sex
        App.saveUserInfo(userPre)
        findViewById<IconItemView>(R.id.item_sex).setTvRight(
                when (sex) {
                    "1" -> getString(R.string.sex_boy)
                    "2" -> getString(R.string.sex_girl)
                    else -> getString(R.string.sex_unknow)
                })
    }

    private fun openSexDialog() {
        val list = ArrayList<IDNameBean>()
        list.add(IDNameBean("1", getString(R.string.sex_boy)))
        list.add(IDNameBean("2", getString(R.string.sex_girl)))
        ChoiceDialog(this, list, object : ChoiceDialog.ChoiceListener {
            override fun onChoice(bean: IDNameBean) {
                // The chosen id ("1" or "2") is the same code that loadData and showWarning map to
                // labels. It goes in the second argument, with the other two left null.
                mPresenter.updateUserInfo(null, bean.id, null)
            }
        }).also {
            it.setCanceledOnTouchOutside(true)
            it.show()
        }
    }

    private fun showAvatarDialog() {
        val list = ArrayList<IDNameBean>()
        list.add(IDNameBean("1", "拍照"))
        list.add(IDNameBean("2", "打开相册"))
        ChoiceDialog(this, list, object : ChoiceDialog.ChoiceListener {
            override fun onChoice(bean: IDNameBean) {
                // Ids match the two entries added above; any other id does nothing.
                if (bean.id == "1") {
                    pickImage(true)
                } else if (bean.id == "2") {
                    pickImage(false)
                }
            }
        }).also {
            it.setCanceledOnTouchOutside(true)
            it.show()
        }
    }

    private fun pickImage(isCamera: Boolean) {
        if (isCamera) {
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .imageFormat(".png")
                    .compress(true)
                    .synOrAsy(true)
                    .compressSavePath(getCachePath())
                    .loadImageEngine(GlideImageEngine.getInstance())
                    .forResult(PictureConfig.REQUEST_CAMERA)
            return
        }
        // On API 29 and above with storage permission, the system picker is used and its result is
        // decoded by hand in onActivityResult. Otherwise PictureSelector picks and compresses a
        // single image itself and returns it under CHOOSE_REQUEST.
        if (Build.VERSION.SDK_INT >= 29 && PermissionUtils.hasStoragePermission()) {
            val intent = Intent(Intent.ACTION_PICK, null)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(intent, pickRequestCode)
        } else {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(1)
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(false)
                    .isZoomAnim(true)
                    .compress(true)
                    .compressQuality(50)
                    .minimumCompressSize(100)
                    .synOrAsy(true)
                    .compressSavePath(getCachePath())
                    .loadImageEngine(GlideImageEngine.getInstance())
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored, so no upload starts and no loading indicator is
        // shown.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Only the first selected item is used. It is uploaded only when PictureSelector
            // produced a compressed file, because compressPath is the path handed to the
            // presenter.
            val localMedia = PictureSelector.obtainMultipleResult(data)[0]
            if (localMedia?.isCompressed == true) {
                mPresenter.uploadImage(localMedia.compressPath)
            }
        } else if (requestCode == PictureConfig.REQUEST_CAMERA) {
            val localMedia = PictureSelector.obtainMultipleResult(data)[0]
            if (localMedia?.isCompressed == true) {
                mPresenter.uploadImage(localMedia.compressPath)
            }
        } else if (requestCode == pickRequestCode && data != null) {
            val uri = data.data ?: return
            // Shown before the background work starts and hidden on both the success and failure
            // branches below.
            showLoading(null)
            // Decode and save the picked image off the main thread, then upload it
            ThreadUtils.runInBackground {
                val bitmap = BitmapFactory.decodeStream(contentResolver.openInputStream(uri))
                // The file name is the cache path plus the current time in epoch milliseconds with
                // a .jpg suffix, so repeated picks write separate files.
                val imgName = getCachePath() + File.separator + Date().time + ".jpg"
                if (BitmapUtils.saveBitmapToFile(bitmap, 300, imgName)) {
                    // hideLoading and the upload run back on the UI thread; if saving fails, only
                    // the indicator is hidden and nothing is uploaded.
                    ThreadUtils.runOnUiThread {
                        hideLoading()
                        mPresenter.uploadImage(imgName)
                    }
                } else {
                    ThreadUtils.runOnUiThread {
                        hideLoading()
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so loadData can touch views directly. A CacheConstants event,
     * such as the one posted after a nickname or avatar change, refreshes all three fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        if (event is CacheConstants) {
            loadData()
        }
    }
}
