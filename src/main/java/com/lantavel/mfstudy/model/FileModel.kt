/*
 * Handles two file requests: a free-file search by course goods id, and a single-image upload sent
 * as multipart form data.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.FreeFileBean
import com.lantavel.mfstudy.model.bean.UploadImgBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Describe: 资料搜索与图片上传
 */
class FileModel : BaseModel() {

    /**
     * course_goods_id may be null, while show is required; both go unchanged to getFileList.
     */
    fun searchFreeFiles(course_goods_id: String?, show: String): Observable<FreeFileBean> {
        return ApiManager.service.getFileList(course_goods_id, show)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * The whole file is wrapped in a RequestBody, then put in a multipart part under the form
     * field "file", with the local file name as its filename; OkHttp reads a file-backed body when
     * it is written, not here.
     */
    fun uploadImage(file: File): Observable<UploadImgBean> {
        var requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), file)
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        return ApiManager.service.uploadImage(part)
                .compose(SchedulerProvider.ioToMain())
    }
}
