/*
 * Declares the app's REST endpoints as a Retrofit interface. Retrofit builds the implementation,
 * and each method returns an RxJava Observable that sends its request only when subscribed. Each
 * method is tagged with a fixed "baseUrl" header valued app, course or market, which groups the
 * endpoints by server. Form-encoded POSTs send their arguments as @Field values, GETs send them as
 * @Query or @Path values, and uploadImage sends a multipart part. Several methods share one path
 * and differ only in the declared result bean, so one JSON reply is parsed into different shapes.
 * Examples are v1/searchKeyword, v1/learn/exercise, v1/question/question_class,
 * v1/learn/examResult and v1/shortVideo.
 */
package com.lantavel.mfstudy.net

import okhttp3.MultipartBody
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.AppVersionBean
import com.lantavel.mfstudy.model.bean.ArticleBean
import com.lantavel.mfstudy.model.bean.ArticleInfoBean
import com.lantavel.mfstudy.model.bean.BindWechatBean
import com.lantavel.mfstudy.model.bean.CategoryBean
import com.lantavel.mfstudy.model.bean.CategoryGoodsBean
import com.lantavel.mfstudy.model.bean.CommentAnswerBean
import com.lantavel.mfstudy.model.bean.CommentDetailBean
import com.lantavel.mfstudy.model.bean.CommentListBean
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.CourseGoodsBean
import com.lantavel.mfstudy.model.bean.CourseGuessBean
import com.lantavel.mfstudy.model.bean.CourseListBean
import com.lantavel.mfstudy.model.bean.CourseNotExpireListBean
import com.lantavel.mfstudy.model.bean.CourseRecordBean
import com.lantavel.mfstudy.model.bean.CourseTableBean
import com.lantavel.mfstudy.model.bean.DocInfoBean
import com.lantavel.mfstudy.model.bean.DocListBean
import com.lantavel.mfstudy.model.bean.EditUserInfoBean
import com.lantavel.mfstudy.model.bean.EmptyBean
import com.lantavel.mfstudy.model.bean.EmptyStringBean
import com.lantavel.mfstudy.model.bean.EnterClassGroupBean
import com.lantavel.mfstudy.model.bean.ExamTimeBean
import com.lantavel.mfstudy.model.bean.ExerciseChildListBean
import com.lantavel.mfstudy.model.bean.ExerciseListBean
import com.lantavel.mfstudy.model.bean.ExerciseReportDetailBean
import com.lantavel.mfstudy.model.bean.ExerciseResultBean
import com.lantavel.mfstudy.model.bean.FMBean
import com.lantavel.mfstudy.model.bean.FreeCourseIDBean
import com.lantavel.mfstudy.model.bean.FreeFileBean
import com.lantavel.mfstudy.model.bean.FreeQuestionMenuBean
import com.lantavel.mfstudy.model.bean.GiftListBean
import com.lantavel.mfstudy.model.bean.GroupBuyBean
import com.lantavel.mfstudy.model.bean.HomeworkBean
import com.lantavel.mfstudy.model.bean.HotSearchKeywoedBean
import com.lantavel.mfstudy.model.bean.LearnRecordBean
import com.lantavel.mfstudy.model.bean.LiveNoticeBean
import com.lantavel.mfstudy.model.bean.LiveVideoInfoBean
import com.lantavel.mfstudy.model.bean.LoginBean
import com.lantavel.mfstudy.model.bean.MessageBean
import com.lantavel.mfstudy.model.bean.NiceCourseBean
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.model.bean.ShareInfoBean
import com.lantavel.mfstudy.model.bean.ShortVideoBean
import com.lantavel.mfstudy.model.bean.ShortVideoCommentBean
import com.lantavel.mfstudy.model.bean.ShortVideoCommentListBean
import com.lantavel.mfstudy.model.bean.ShortVideoDetailBean
import com.lantavel.mfstudy.model.bean.ShortVideoListBean
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyBean
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyListBean
import com.lantavel.mfstudy.model.bean.ShortVideoPlayInfoBean
import com.lantavel.mfstudy.model.bean.SimpleBean
import com.lantavel.mfstudy.model.bean.SubjectQuestionBean
import com.lantavel.mfstudy.model.bean.SubjectTitleBean
import com.lantavel.mfstudy.model.bean.UploadImgBean
import com.lantavel.mfstudy.model.bean.UserInfoBean
import com.lantavel.mfstudy.model.bean.VideoInfoBean
import com.lantavel.mfstudy.model.bean.VideoListBean
import com.lantavel.mfstudy.model.bean.VideoPreviousBean
import com.lantavel.mfstudy.model.bean.VideoProgressBean
import com.lantavel.mfstudy.model.bean.WorkStatusBean
import io.reactivex.Observable
import kotlin.jvm.JvmSuppressWildcards
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Stops Kotlin from writing Java wildcard types into the generated method signatures, such as the
 * value type of the Map passed to loginByMobile. Retrofit reads these signatures by reflection and
 * cannot resolve wildcard parameter types. Nullable String parameters, such as expireTime in
 * getCourseList or thumb in submitSuggestion, may be passed as null, and Retrofit then leaves that
 * query or form field out of the request.
 */
@JvmSuppressWildcards
interface ApiService {
    /* 用户 */

    // 用户登录
    @Headers("baseUrl:app")
    @FormUrlEncoded
    @POST("api/loginUser")
    fun loginByPassword(@Header("sign") sign: String, @Field("name") phone: String,
                        @Field("pwd") pwd: String): Observable<LoginBean>


    /**
     * Unlike loginByPassword, which takes a single "sign" header, this takes all of its extra
     * headers as a map supplied at call time. They are sent alongside the fixed baseUrl header.
     * Retrofit turns each map value into text with its string converter and rejects a null key or
     * value with an exception before any request is made. The mobile number, the code and the type
     * string go in the form body, and the reply is parsed into the same LoginBean as the password
     * login.
     */
    @Headers("baseUrl:app")
    @FormUrlEncoded
    @POST("api/loginMobile")
    fun loginByMobile(@HeaderMap paramsMap: Map<String, Any>, @Field("mobile") phone: String,
                      @Field("code") code: String, @Field("type") type: String): Observable<LoginBean>


    // 发送验证码
    @Headers("baseUrl:app")
    @GET("api/appSendsms?")
    fun sendSmsCode(@Query("mobile") phone: String): Observable<EmptyBean>


    // 微信登录
    @Headers("baseUrl:app")
    @GET("appWechatLogin")
    fun loginWithWechat(@Query("code") code: String): Observable<LoginBean>

    // 微信绑定
    @Headers("baseUrl:app")
    @GET("appWechatBinding")
    fun bindWechat(@Query("user_id") phone: String, @Query("code") code: String): Observable<BindWechatBean>

    // 手机绑定
    @Headers("baseUrl:app")
    @FormUrlEncoded
    @POST("ApiBindMobile")
    fun bindMobile(@Field("user_id") userId: String, @Field("mobile") phone: String,
                   @Field("code") code: String, @Field("isfrom") isfrom: String): Observable<EmptyBean>

    // 注册
    @Headers("baseUrl:app")
    @FormUrlEncoded
    @POST("api/register")
    fun register(@Header("sign") sign: String, @Field("mobile") phone: String,
                 @Field("password") password: String, @Field("password_confirm") confirmPassword: String,
                 @Field("code") code: String): Observable<LoginBean>

    // 更新用户信息
    @Headers("baseUrl:course")
    @GET("v1/user/editUserInfo")
    fun editUserInfo(@Query("nickname") nickname: String?, @Query("sex") sex: String?,
                     @Query("avatar") ava: String?): Observable<EditUserInfoBean>

    // 获取用户信息
    @Headers("baseUrl:course")
    @GET("v1/user/getUserInfo")
    fun getUserInfo(): Observable<UserInfoBean>

    // 上传图片
    @POST("v1/uploadImg")
    @Multipart
    @Headers("baseUrl:course")
    fun uploadImage(@Part ava: MultipartBody.Part): Observable<UploadImgBean>

    // 更新设备信息
    @Headers("baseUrl:course")
    @FormUrlEncoded
    @POST("v1/user/updateDiviceInfo")
    fun updateDeviceInfo(@Field("device_id") deviceId: String, @Field("device_type") deviceType: String): Observable<EmptyBean>

    // 退出登录
    @Headers("baseUrl:course")
    @GET("v1/user/logoutByTokenSDK")
    fun logout(): Observable<EmptyBean>


    /* 课程 */

    // 获取课程列表
    @Headers("baseUrl:course")
    @GET("v1/course")
    fun getCourseList(@Query(value = "classify") classify: String, @Query(value = "expire_time") expireTime: String?): Observable<CourseListBean>

    // 获取未过期的课程
    @Headers("baseUrl:course")
    @GET("v1/course/not_expire")
    fun getNotExpireCourses(): Observable<CourseNotExpireListBean>

    // 获取课程详情(包含章节列表)
    @Headers("baseUrl:course")
    @GET("v1/chapter/{id}/{course_id}")
    fun getCourseDetail(@Path(value = "id") id: String, @Path(value = "course_id") courseId: String): Observable<CourseDetailBean>

    // 获取课程日程表的列表
    @Headers("baseUrl:course")
    @GET("v1/course/schedule")
    fun getCourseSchedule(): Observable<CourseTableBean>

    // 获取进班群信息
    @Headers("baseUrl:course")
    @GET("v1/chapter/{id}/class_group/{course_id}")
    fun getClassGroup(@Path(value = "id") id: String, @Path(value = "course_id") courseId: String): Observable<EnterClassGroupBean>

    // 获取题库课程ID
    @Headers("baseUrl:course")
    @GET("v1/question_bank_course_id")
    fun getFreeCourseId(): Observable<FreeCourseIDBean>

    // 点播播放记录
    @Headers("baseUrl:course")
    @FormUrlEncoded
    @POST("v1/progress")
    fun saveVideoProgress(@Field("chapter_id") videoId: String, @Field("progress") progress: String,
                          @Field("previous") previous: String): Observable<VideoProgressBean>


    // 获取video点播播放记录
    @Headers("baseUrl:course")
    @GET("v1/progress/{chapter_id}")
    fun getVideoProgress(@Path(value = "chapter_id") videoId: String): Observable<VideoProgressBean>


    // 获取课程记录
    @Headers("baseUrl:course")
    @GET("v1/course/record")
    fun getCourseRecord(@Query("type") id: String): Observable<CourseRecordBean>


    //获取直播详情
    @Headers("baseUrl:course")
    @GET("v1/live/{chapter_id}")
    fun getLiveVideoInfo(@Path("chapter_id") chapterId: String): Observable<LiveVideoInfoBean>

    //获取直播预告
    @Headers("baseUrl:course")
    @GET("v1/live/notice")
    fun getLiveNotice(): Observable<LiveNoticeBean>

    //获取上一个播放的视频
    @Headers("baseUrl:course")
    @GET("v1/video/previous")
    fun getPreviousVideo(): Observable<VideoPreviousBean>

    //删除上一个播放的视频
    @Headers("baseUrl:course")
    @GET("v1/video/del_previous")
    fun deletePreviousVideo(): Observable<EmptyBean>

    // 获取APP更新
    @Headers("baseUrl:course")
    @GET("v1/appversion/android")
    fun getAppVersion(): Observable<AppVersionBean>

    // 获取文档科目
    @Headers("baseUrl:course")
    @GET("v1/doc/{chapter_id}/subject/{course_id}")
    fun getDocSubjects(@Path(value = "chapter_id") chapterId: String, @Path(value = "course_id") courseId: String): Observable<DocListBean>

    // 获取文档列表
    @Headers("baseUrl:course")
    @GET("v1/doc")
    fun getDocList(@Query("chapter_id") chapterId: String): Observable<DocListBean>

    // 获取文档详情
    @Headers("baseUrl:course")
    @GET("v1/doc/{chapter_id}")
    fun getDocInfo(@Path(value = "chapter_id") chapterId: String): Observable<DocInfoBean>

    // 获取详情中的文档标题
    @Headers("baseUrl:course")
    @GET("v1/course/{id}/subject")
    fun getSubjectTitle(@Path(value = "id") courseId: String): Observable<SubjectTitleBean>

    // 获取热门搜索
    @Headers("baseUrl:course")
    @GET("v1/searchHot")
    fun getHotSearchKeywords(): Observable<HotSearchKeywoedBean>

    // 搜索专家答疑
    @Headers("baseUrl:course")
    @GET("v1/searchKeyword")
    fun searchComments(@Query(value = "keyword") keyword: String?, @Query(value = "type") type: String): Observable<CommentAnswerBean>

    // 搜索商品
    @Headers("baseUrl:course")
    @GET("v1/searchKeyword")
    fun searchCourseGoods(@Query(value = "keyword") keyword: String?, @Query(value = "type") type: String): Observable<CourseGoodsBean>

    // 搜索免费文件
    @Headers("baseUrl:course")
    @GET("v1/searchKeyword")
    fun searchFreeFiles(@Query(value = "keyword") keyword: String?, @Query(value = "type") type: String): Observable<FreeFileBean>

    // 相关问题查询
    @Headers("baseUrl:course")
    @GET("ask/relatedQuery")
    fun getRelatedQuery(@Query(value = "keyword") keyword: String?): Observable<SimpleBean>


    /* 练习 */

    // 获取收藏题目列表
    @Headers("baseUrl:course")
    @GET("v1/learn/favoriteQuestions")
    fun getFavoriteQuestions(@Query("subject_id") subject_id: String): Observable<QuestionsBean>

    // 获取常规练习列表
    @Headers("baseUrl:course")
    @GET("v1/learn")
    fun getLearnList(@Query("course_id") courseId: String, @Query(value = "chapter_id") chapterId: String): Observable<ExerciseListBean>

    // 常规练习问题
    @Headers("baseUrl:course")
    @GET("v1/learn/exercise")
    fun getExerciseQuestions(@Query("course_id") courseId: String, @Query("chapter_id") chapterId: String,
                             @Query("cid") cid: String, @Query("rule_tag") ruleTag: String?,
                             @Query("redo") redo: Int, @Query("classify_id") classId: String?
    ): Observable<QuestionsBean>

    //获取题目分类菜单
    @Headers("baseUrl:course")
    @GET("v1/question/question_class")
    fun getQuestionMenu(@Query(value = "chapter_id") chapterId: String): Observable<FreeQuestionMenuBean>

    //章节练习问题
    @Headers("baseUrl:course")
    @GET("v1/question/question_class")
    fun getChapterQuestionClasses(@Query("chapter_id") courseId: String): Observable<ExerciseListBean>

    //获取最近问题列表
    @Headers("baseUrl:course")
    @GET("v1/question/question_recently/{classify_id}")
    fun getRecentQuestions(@Path("classify_id") chapterId: String): Observable<SubjectQuestionBean>

    // 常规练习保存成绩
    @Headers("baseUrl:course")
    @FormUrlEncoded
    @POST("v1/learn/saveResult")
    fun saveExerciseResult(@Field("chapter_id") chapterId: String, @Field("question_id") id: String,
                           @Field("userAnswer") user: String, @Field("trueAnswer") true_an: String,
                           @Field("rule_tag") rule: String): Observable<EmptyBean>


    // 收藏题目
    @Headers("baseUrl:course")
    @GET("v1/learn/saveFavorite")
    fun addFavoriteQuestion(@Query("question_id") id: String): Observable<EmptyBean>


    // 获取子练习列表
    @Headers("baseUrl:course")
    @GET("v1/learn/chapterChild")
    fun getChapterChildren(@Query("course_id") courseId: String, @Query(value = "id") id: String): Observable<ExerciseChildListBean>


    // 获取模拟考试时间
    @Headers("baseUrl:course")
    @GET("v1/course/{id}/exam_time")
    fun getExamTime(@Path(value = "id") id: String): Observable<ExamTimeBean>

    // 模拟考试问题
    @Headers("baseUrl:course")
    @GET("v1/learn/exercise")
    fun getTestPaperQuestions(@Query("course_id") courseId: String, @Query("test_id") testId: String,
                              @Query("cid") cid: String, @Query("rule_tag") ruleTag: String?,
                              @Query("classify_id") classifyId: String?): Observable<QuestionsBean>


    // 获取模拟考试成绩
    @Headers("baseUrl:course")
    @GET("v1/learn/examResult")
    fun getTestExamResult(@Query("test_id") id: String): Observable<ExerciseReportDetailBean>

    // 模拟考试保存结果
    @Headers("baseUrl:course")
    @FormUrlEncoded
    @POST("v1/learn/testpaperSaveResult")
    fun saveTestPaperResult(@Field("test_id") testId: String, @Field("course_id") courseId: String,
                            @Field("cid") cid: String, @Field("begin_time") time: String,
                            @Field("item_count") count: Int, @Field("answers") answers: String): Observable<ExerciseResultBean>


    //获取练习报告结果
    @Headers("baseUrl:course")
    @GET("v1/learn/examResult")
    fun getExamResult(@Query(value = "result_id") id: String): Observable<ExerciseReportDetailBean>


    // 获取我的评论列表
    @Headers("baseUrl:course")
    @GET("v1/learn/myComments")
    fun getMyComments(@Query(value = "course_id") courseId: String, @Query(value = "id") subjectId: String): Observable<CommentListBean>


    // 获取我的评论详情
    @Headers("baseUrl:course")
    @GET("v1/learn/commentsInfo")
    fun getCommentsInfo(@Query(value = "source_id") id: String, @Query(value = "source_type") type: String): Observable<CommentDetailBean>


    // 删除错题
    @Headers("baseUrl:course")
    @GET("v1/learn/deleteWrongQuestion")
    fun deleteWrongQuestion(@Query(value = "question_id") qId: String): Observable<EmptyBean>


    // 获取错题列表(分科目)
    @Headers("baseUrl:course")
    @GET("v1/learn/wrongQuestions")
    fun getWrongQuestions(@Query(value = "subject_id") id: String): Observable<QuestionsBean>

    // 学习记录(视频)
    @Headers("baseUrl:course")
    @GET("v1/learnRecord/video")
    fun getLearnRecordVideo(@Query(value = "page") page: String, @Query("course_id") courseId: String?): Observable<LearnRecordBean>

    // 学习记录(做题)
    @Headers("baseUrl:course")
    @GET("v1/learnRecord/question")
    fun getLearnRecordQuestion(@Query(value = "page") page: String, @Query("course_id") courseId: String?): Observable<LearnRecordBean>


    //获取文章信息
    @Headers("baseUrl:course")
    @GET("v1/articleInfo")
    fun getArticleInfo(@Query(value = "type") id: String): Observable<ArticleInfoBean>

    //获取文章列表
    @Headers("baseUrl:course")
    @GET("v1/article")
    fun getArticleList(@Query(value = "page") page: Int, @Query("page_size") pageSize: Int): Observable<ArticleBean>

    /* 商城 */

    //获取文件列表
    @Headers("baseUrl:course")
    @GET("v1/file")
    fun getFileList(@Query(value = "classify") type: String?, @Query(value = "show") publish: String): Observable<FreeFileBean>

    // 获取app活动
    @Headers("baseUrl:market")
    @GET("api_shop/get_app_active")
    fun getAppActive(): Observable<GroupBuyBean>

    // 领取赠品
    @Headers("baseUrl:market")
    @GET("api_shop/receive_gifts")
    fun receiveGifts(@Query(value = "user_id") userId: String, @Query("gifts_goods_id") id: String,
                     @Query("mobile") phone: String): Observable<EmptyBean>

    // 发送验证码
    @Headers("baseUrl:market")
    @FormUrlEncoded
    @POST("api_shop/send_verify_code")
    fun sendVerifyCode(@Field("user_id") userId: String, @Field("mobile") phone: String,
                       @Field("type") type: String): Observable<EmptyBean>

    // 验证卡号
    @Headers("baseUrl:market")
    @FormUrlEncoded
    @POST("api_shop/verify_card")
    fun verifyCard(@Field("user_id") userId: String, @Field("mobile") phone: String,
                   @Field("verify_code") code: String?, @Field("card_code") cardCode: String): Observable<EmptyBean>


    // 获取赠品列表
    @Headers("baseUrl:market")
    @GET("api_shop/getGifts")
    fun getGifts(@Query("user_id") user_id: String?, @Query(value = "is_goods") courseId: String): Observable<GiftListBean>

    // 发送意见反馈
    @Headers("baseUrl:market")
    @FormUrlEncoded
    @POST("api_shop/storeSuggestion")
    fun submitSuggestion(@Field("user_id") userId: String, @Field("content") content: String,
                         @Field("thumb") thumb: String?): Observable<EmptyBean>

    // 获取提示消息
    @Headers("baseUrl:market")
    @GET("api_shop/toast_list")
    fun getMessageList(@Query(value = "type") courseId: String): Observable<MessageBean>


    /* 分享 */

    // 获取设置项
    @Headers("baseUrl:course")
    @GET("v1/getSetting/{setting_key}")
    fun getSetting(@Path("setting_key") key: String): Observable<ShareInfoBean>


    // 分享成功
    @Headers("baseUrl:course")
    @GET("v1/share_success")
    fun reportShareSuccess(@Query("chapter_id") chapterId: String): Observable<SimpleBean>


    // 获取FM列表
    @Headers("baseUrl:course")
    @GET("v1/radio")
    fun getRadioList(@Query("classify") classify: String): Observable<FMBean>


    // 保存电台记录(播放记录)
    @Headers("baseUrl:course")
    @FormUrlEncoded
    @POST("v1/radio/saveRecode")
    fun saveRadioRecord(@Field("radio_id") id: String, @Field("status") type: String,
                        @Field("play_time") time: String, @Field("parent_id") parentId: String): Observable<SimpleBean>

    // 获取作业相关信息
    @Headers("baseUrl:course")
    @GET("v1/work")
    fun getHomeworkList(@Query(value = "page") page: Int, @Query(value = "page_size") size: Int,
                        @Query("work_data") workData: String?, @Query("work_status") workStatus: String?): Observable<HomeworkBean>

    // 获取作业状态
    @Headers("baseUrl:course")
    @GET("v1/work/getWorkStatus")
    fun getWorkStatus(): Observable<WorkStatusBean>

    // 获取作业题目
    @Headers("baseUrl:course")
    @GET("v1/work/getWorks")
    fun getWorkQuestions(@Query(value = "course_id") courseId: String, @Query("work_id") workId: String,
                         @Query("course_chapter_id") chapterId: String, @Query("redo") redo: Int,
                         @Query("classify_id") classifyId: String?): Observable<QuestionsBean>

    // 保存作业结果
    @Headers("baseUrl:course")
    @GET("v1/work/saveWorkResult")
    fun saveWorkResult(@Query(value = "work_id") workId: String, @Query("question_id") questionId: String,
                       @Query("userAnswer") userAnswer: String, @Query("trueAnswer") trueAnswer: String,
                       @Query("k_id") kId: String): Observable<EmptyBean>


    /* 视频 */

    // 获取视频列表
    @Headers("baseUrl:course")
    @GET("v1/video")
    fun getVideoList(@Query(value = "id") id: String, @Query("info") info: String): Observable<VideoListBean>


    // 获取视频信息
    @Headers("baseUrl:course")
    @GET("v1/video/{video_id}")
    fun getVideoInfo(@Path(value = "video_id") id: String): Observable<VideoInfoBean>

    // 获取课程广告
    @Headers("baseUrl:course")
    @GET("v1/course/ad")
    fun getAdvert(@Query(value = "ad_id") adId: String, @Query("course_id") courseId: String?): Observable<AdvertBean>

    // 获取猜你喜欢课程
    @Headers("baseUrl:course")
    @GET("v1/course/guess")
    fun getCourseGuess(): Observable<CourseGuessBean>

    // 获取名师好课
    @Headers("baseUrl:course")
    @GET("v1/course/nice")
    fun getNiceCourse(@Query(value = "is_page") isPage: String, @Query("page") page: Int): Observable<NiceCourseBean>

    // 获取课程商城分类
    @Headers("baseUrl:course")
    @GET("v1/category/navbar")
    fun getCategoryNavbar(): Observable<CategoryBean>

    // 获取分类下的商品
    @Headers("baseUrl:course")
    @GET("v1/category/goods")
    fun getCategoryGoods(@Query(value = "category_id") categoryId: String, @Query("page") page: Int): Observable<CategoryGoodsBean>

    // 获取短视频列表
    @Headers("baseUrl:course")
    @GET("v1/shortVideo")
    fun getShortVideoList(@Query(value = "page") page: String): Observable<ShortVideoListBean>

    // 获取短视频列表(指定每页条数)
    @Headers("baseUrl:course")
    @GET("v1/shortVideo")
    fun getShortVideoList(@Query(value = "page") page: Int, @Query("page_size") pageSize: Int): Observable<ShortVideoBean>

    // 获取短视频详情
    @Headers("baseUrl:course")
    @GET("v1/shortVideo/show")
    fun getShortVideoDetail(@Query(value = "short_video_id") id: String): Observable<ShortVideoDetailBean>

    // 获取短视频评论
    @Headers("baseUrl:course")
    @GET("v1/shortVideo/comment_list")
    fun getShortVideoComments(@Query(value = "short_video_id") videoId: String,
                              @Query("comment_id") commentId: String?,
                              @Query(value = "page") page: Int): Observable<ShortVideoCommentListBean>

    // 发表短视频评论
    @Headers("baseUrl:course")
    @FormUrlEncoded
    @POST("v1/shortVideo/comment")
    fun postShortVideoComment(@Field("short_video_id") videoId: String, @Field("content") content: String,
                              @Field("parent_id") parentId: String?,
                              @Field("comment_id") commentId: String?): Observable<ShortVideoCommentBean>

    // 获取短视频通知
    @Headers("baseUrl:course")
    @GET("v1/shortVideo/notify")
    fun getShortVideoNotify(): Observable<ShortVideoNotifyBean>

    // 点赞短视频或者短视频评论
    @Headers("baseUrl:course")
    @FormUrlEncoded
    @POST("v1/shortVideo/like")
    fun likeShortVideo(@Field("like_id") id: String, @Field("type") type: String): Observable<EmptyStringBean>

    // 获取点赞或评论通知
    @Headers("baseUrl:course")
    @GET("v1/shortVideo/notify_list")
    fun getShortVideoNotifyList(@Query(value = "page") page: String): Observable<ShortVideoNotifyListBean>

    // 获取短视频授权码
    @Headers("baseUrl:course")
    @GET("v1/getPlayAuth")
    fun getPlayAuth(@Query("video_key") id: String): Observable<ShortVideoPlayInfoBean>
}
