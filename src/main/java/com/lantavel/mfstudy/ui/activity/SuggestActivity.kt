/*
 * Collects a feedback text and at most one optional image, then hands them to FeedbackPresenter
 * for submission. An image comes from one of three routes: the PictureSelector camera, the
 * PictureSelector gallery, or the system ACTION_PICK intent. Each route ends in onActivityResult
 * calling mPresenter.uploadImage with a local file path. The presenter answers through showResult,
 * which stores the returned url in photoUrl and previews the local file. photoUrl is the shared
 * state that blocks adding a second image and is sent along on submit.
 */
package com.lantavel.mfstudy.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ResultView
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.library_common.util.BitmapUtils
import com.lantavel.mfstudy.library_common.util.PermissionUtils
import com.lantavel.mfstudy.library_common.util.ThreadUtils
import com.lantavel.mfstudy.media.GlideImageEngine
import com.lantavel.mfstudy.model.bean.IDNameBean
import com.lantavel.mfstudy.presenter.FeedbackPresenter
import com.lantavel.mfstudy.ui.widget.ChoiceDialog
import com.lantavel.mfstudy.ui.widget.CustomButton
import com.lantavel.mfstudy.ui.widget.CustomEditText
import com.lantavel.mfstudy.ui.widget.TitleBarView
import java.io.File
import java.util.ArrayList
import java.util.Date

class SuggestActivity : BaseActivity(), ResultView.View2 {
    /**
     * Created on first access, which happens in initViews when the activity registers itself as
     * the presenter's view.
     */
    private val mPresenter: FeedbackPresenter by lazy { FeedbackPresenter() }
    /**
     * Null means no image is attached. It is set only in showResult and cleared only by the clear
     * button, and it is passed as-is, possibly null, to submitFeedback.
     */
    private var photoUrl: String? = null
    /**
     * Request code for the ACTION_PICK route. It must differ from 909 and
     * PictureConfig.CHOOSE_REQUEST, or an earlier branch in onActivityResult would claim its
     * result.
     */
    private val pickRequestCode = 0xb1


    override fun getLayoutId(): Int {
        return R.layout.activity_suggest
    }

    override fun initViews() {
        mPresenter.setView(this)
        initData()
    }

    override fun loadData() {

    }

    override fun bindViews() {

    }

    private fun initData() {
        findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onRightClick() {

            }

            override fun onLeftClick() {
                finish()
            }

        })
        // Allows only one image. Once an upload has returned a url, tapping add shows a toast
        // instead of the picker dialog.
        findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            if (photoUrl != null) {
                showToast("目前最多只支持上传单张图片")
            } else {
                showPickDialog()
            }
        }
        // Dropping the url and hiding the preview makes the next submit send a null photo and
        // re-enables adding an image.
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            photoUrl = null
            findViewById<RelativeLayout>(R.id.rl_photo).visibility = View.GONE
        }

        findViewById<CustomEditText>(R.id.answer_input_view).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // The submit button is enabled only while the input is non-empty. A null
                    // Editable leaves the button state unchanged.
                    findViewById<CustomButton>(R.id.btn_submit).isEnabled = s.toString().isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<CustomButton>(R.id.btn_submit).setOnClickListener {
            val bean = App.userInfoPref
            if (bean?.userid != null) {
                // Throttles submissions to one per 5 * 60 * 1000 = 300000 ms. lastSubmitTime
                // starts at 0, so the first tap always passes. A tap 299999 ms after a submit gets
                // the toast, while one at 300001 ms submits. The timestamp is updated before the
                // call, so the window starts even if the request later fails.
                if (System.currentTimeMillis() - lastSubmitTime > 5 * 60 * 1000) {
                    lastSubmitTime = System.currentTimeMillis()
                    mPresenter.submitFeedback(bean.userid!!,findViewById<CustomEditText>(R.id.answer_input_view)?.text.toString(),photoUrl)
                } else {
                    showToast("您的操作过于频繁")
                }
            } else {
                showToast("用户信息异常，请重新登录")
            }

        }
    }

    /**
     * Held only in this instance, so the throttle window resets whenever the activity is
     * recreated.
     */
    private var lastSubmitTime = 0L

    /**
     * path is the local file, which is shown as the preview. url is what the presenter returned,
     * and it is what gets submitted.
     */
    override fun showResult(path: String, url: String) {
        photoUrl = url
        ImageLoader.with(this@SuggestActivity).load(path).into(findViewById(R.id.iv_photo))
        findViewById<RelativeLayout>(R.id.rl_photo).visibility = View.VISIBLE
    }

    /**
     * Ids "1" and "2" map to camera and gallery. Any other id does nothing.
     */
    private fun showPickDialog() {
        val dataList = ArrayList<IDNameBean>()
        dataList.add(IDNameBean("1", "拍照"))
        dataList.add(IDNameBean("2", "打开相册"))
        val dialog = ChoiceDialog(this, dataList, object : ChoiceDialog.ChoiceListener {
            override fun onChoice(bean: IDNameBean) {
                if (bean.id == "1") {//开启根据摄像头
                    launchPicker(true)
                } else if (bean.id == "2") {
                    launchPicker(false)
                }
            }

        })
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    private fun launchPicker(openCamera: Boolean) {
        if (openCamera) {
            PictureSelector.create(this@SuggestActivity)
                    .openCamera(PictureMimeType.ofImage())
                    .imageFormat(".png")
                    .compress(true)
                    .synOrAsy(true)
                    .compressSavePath(getCacheDirPath())
                    .loadImageEngine(GlideImageEngine.getInstance())
                    .forResult(909)
        } else {
            // On API levels above 28 with storage permission, the system picker is used, and its
            // result is decoded and re-saved below. Otherwise, PictureSelector opens a
            // single-selection gallery that compresses at quality 50 with a minimum size of 100.
            if (Build.VERSION.SDK_INT > 28 && PermissionUtils.hasStoragePermission()) {
                val photoPicker = Intent(Intent.ACTION_PICK, null)
                photoPicker.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startActivityForResult(photoPicker, pickRequestCode)
            } else {
                PictureSelector.create(this@SuggestActivity)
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
                        .compressSavePath(getCacheDirPath())
                        .loadImageEngine(GlideImageEngine.getInstance())// 外部传入图片加载引擎
                        .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        }
    }

    /**
     * Shared output folder for PictureSelector compression and for bitmaps decoded from the
     * ACTION_PICK route. It is created on demand if missing.
     */
    private fun getCacheDirPath(): String {
        val file = applicationContext.cacheDir
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results fall through without any upload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // Only the first selected item is read. It is uploaded only when isCompressed,
                // since only then does compressPath hold the file to send.
                val images = PictureSelector.obtainMultipleResult(data)
                val localMedia = images[0]
                if (localMedia != null && localMedia.isCompressed) {
                    val path = localMedia.compressPath
                    mPresenter.uploadImage(path)
                }
            } else if (requestCode == 909) {
                // The camera route gets the same handling as the gallery route.
                val images = PictureSelector.obtainMultipleResult(data)
                val localMedia = images[0]
                if (localMedia != null && localMedia.isCompressed) {
                    val path = localMedia.compressPath
                    mPresenter.uploadImage(path)
                }
            } else if (requestCode == pickRequestCode) {
                val selectedImage = data?.data
                // showLoading(null) is called here and hideLoading() on both outcomes of the
                // background save below, so this pairs as the loading state for the
                // decode-and-save work.
                if (selectedImage != null) {
                    showLoading(null)
                    // Decoding and writing the file run off the main thread. The loading indicator
                    // stays up until one of the two UI-thread callbacks below runs.
                    ThreadUtils.runInBackground(Runnable {
                        val scaledBitmap = BitmapFactory.decodeStream(
                                contentResolver.openInputStream(selectedImage))
                        // The file is named by the current epoch milliseconds inside the cache
                        // directory.
                        val savePath = getCacheDirPath()+File.separator+Date().time+".jpg"
                        // The boolean result decides whether the saved file is uploaded or the
                        // loading state is simply dismissed.
                        val result = BitmapUtils.saveBitmapToFile(scaledBitmap, 300, savePath)
                        if (result) {
                            // The upload is started back on the UI thread after hiding the loading
                            // state, matching how the other two routes call uploadImage from
                            // onActivityResult.
                            ThreadUtils.runOnUiThread(Runnable {
                                hideLoading()
                                mPresenter.uploadImage(savePath)
                            })
                        } else {
                            ThreadUtils.runOnUiThread(Runnable {
                                hideLoading()
                            })
                        }
                    })
                }
            }
        }
    }
}
