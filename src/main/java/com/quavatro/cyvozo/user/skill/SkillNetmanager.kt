/*
 * Wraps the skill-card network calls, the voice upload and the voice download as Rx observables.
 * Each HTTP method fills a nested ParamEntity, whose RequestInfo annotation supplies the endpoint
 * path and URL builder. It then hands that param to RxHttp together with a ModelResponseHandler
 * that parses the reply into the given model class. applySkillVoice, deleteSkillCard,
 * sortSkillCards and applySkillCard go through requestPost, while the other HTTP calls go through
 * request. Most methods read the current uid from UserManager at call time instead of taking it as
 * an argument.
 */
package com.quavatro.cyvozo.user.skill

import com.quavatro.cyvozo.business.imchat.upload.ChatUploader
import com.quavatro.cyvozo.business.request.params.ContentParams
import com.quavatro.cyvozo.business.user.entity.UserResultModel
import com.quavatro.cyvozo.common.plugin.model.BaseModel
import com.quavatro.cyvozo.common.util.EncodeUtils
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler
import com.quavatro.cyvozo.mechanism.http.RxHttp
import com.quavatro.cyvozo.mechanism.http.build.InkeDefineUrlBuilder
import com.quavatro.cyvozo.mechanism.user.UserManager
import com.quavatro.cyvozo.network.builder.UrlBuilder
import com.quavatro.cyvozo.network.download.DownloadManager
import com.quavatro.cyvozo.network.download.DownloadResponse
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam
import com.quavatro.cyvozo.network.http.response.UploadResponse
import com.quavatro.cyvozo.network.http.param.ParamEntity
import com.quavatro.cyvozo.user.skill.model.entity.SkillCardSettingModel
import com.quavatro.cyvozo.user.skill.ui.RecordVoiceView
import rx.Observable

/**
 * 服务卡片提供的接口
 */
object SkillNetmanager {
    /**
     * 删除服务卡语音
     */
    fun deleteSkillVoice(): Observable<ModelResponseHandler<BaseModel>> {
        var tRequest = DeleteSkillVoiceParam()
        tRequest.uid = UserManager.ins().uid
        var httpModel = ModelResponseHandler(BaseModel::class.java)
        // The trailing null and 0 are the same in every RxHttp call here; the adult-verify model
        // marks 0 as no cache.
        return RxHttp.request(tRequest, httpModel, null, 0)
    }

    /**
     * UrlBuilder reads this annotation to build the URL, so a param class without it has no path.
     */
    @UrlBuilder.RequestInfo(path = "App_HOST/api/guild/audio/delete", builder = InkeDefineUrlBuilder::class)
    class DeleteSkillVoiceParam : ParamEntity() {
        /**
         * Nullable so that an unset value stays null; deleteSkillVoice always assigns it from
         * UserManager.
         */
        var uid: Int? = null
    }

    //----------------------
    /**
     * 同步服务卡
     * @param content 本地服务卡语音的key
     * @param duration 服务卡语音时长
     */
    fun applySkillVoice(content: String?, duration: Int?): Observable<ModelResponseHandler<BaseModel>> {
        var tRequest = ApplySkillVoiceParam()
        tRequest.uid = UserManager.ins().uid
        // content and duration are copied as given, with no null or range check.
        tRequest.content = content
        tRequest.duration = duration
        var httpModel = ModelResponseHandler(BaseModel::class.java)
        return RxHttp.requestPost(tRequest, httpModel, null, 0)
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/guild/audio/apply", builder = InkeDefineUrlBuilder::class)
    class ApplySkillVoiceParam : ParamEntity() {
        var content: String? = null
        var duration: Int? = null
        var uid: Int? = null
    }

    //----------------------

    /**
     * 上传服务卡语音数据
     * @param path 本地服务卡语音路径
     */
    fun uploadVoice(path :String?):Observable<UploadResponse>{
        // Wraps the local path in ContentParams and delegates to the ChatUploader singleton,
        // returning its UploadResponse stream unchanged.
        return ChatUploader.getInstance().uploadVoice(ContentParams(path))
    }

    //---------------------------

    /**
     * 下载服务卡语音
     *@param key ：服务卡语音的key
     */
    fun downloadVoice(key :String?):Observable<DownloadResponse>{
        val request = ReqDonwloadParam(key)
        // The file name is the encoded current uid plus .voc, so every download for the same user
        // targets one file name in voiceDir.
        request.fileName = EncodeUtils.encode(UserManager.ins().uid.toString()) + ".voc"
        request.folder = RecordVoiceView.voiceDir
        return  DownloadManager.download(request)
    }

    //-----------------------

    /**
     * 拉取用户信息
     */
    fun fetchUserInfo(): Observable<ModelResponseHandler<UserResultModel>> {
        var tRequest = UserInfoParam()
        // id is always the current uid, so this fetches only the logged-in user's info.
        tRequest.id = UserManager.ins().uid
        // with_skill is sent as 1 on every call.
        tRequest.with_skill = 1

        var httpModel = ModelResponseHandler(UserResultModel::class.java)
        return RxHttp.request(tRequest, httpModel, null, 0)
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/user/info", builder = InkeDefineUrlBuilder::class)
    class UserInfoParam : ParamEntity() {
        var id: Int? = null
        var with_skill: Int? = null
    }

    /**
     * 拉取服务卡列表
     */
    fun getSkillCardSetting():Observable<ModelResponseHandler<SkillCardSettingModel>>{
        // No fields are set, because SkillCardSettingParam declares none; only its annotated path
        // and builder shape the request.
        val request = SkillCardSettingParam()
        val  httpModel = ModelResponseHandler(SkillCardSettingModel::class.java)
        return RxHttp.request(request,httpModel, null, 0)
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/guild/skill_card_setting", builder = InkeDefineUrlBuilder::class)
    class SkillCardSettingParam : ParamEntity() {
    }

    /**
     * 删除服务卡
     * topId ：服务卡topId
     */
    fun deleteSkillCard(topId:Int?):Observable<ModelResponseHandler<BaseModel>> {
        var tRequest = DeleteSkillCardParam()
        tRequest.uid = UserManager.ins().uid
        // topId may be null and is passed through unchecked.
        tRequest.top_id = topId

        var httpModel = ModelResponseHandler(BaseModel::class.java)
        return RxHttp.requestPost(tRequest, httpModel, null, 0)
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/guild/skill_card/delete", builder = InkeDefineUrlBuilder::class)
    class DeleteSkillCardParam : ParamEntity() {
        var uid: Int? = null
        var top_id :Int?= null
    }

    /**
     * 服务卡排序
     */
    fun sortSkillCards(skillCards:String?):Observable<ModelResponseHandler<BaseModel>> {
        var tRequest = SortSkillCardParam()
        tRequest.uid = UserManager.ins().uid
        // The whole order travels as one String built by the caller; it is not split or validated
        // here.
        tRequest.skill_cards = skillCards

        var httpModel = ModelResponseHandler(BaseModel::class.java)
        return RxHttp.requestPost(tRequest, httpModel, null, 0)
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/guild/skill_card/sort", builder = InkeDefineUrlBuilder::class)
    class SortSkillCardParam : ParamEntity() {
        var uid: Int? = null
        var skill_cards :String?= null
    }

    /**
     * 申请服务卡使用
     */
    fun applySkillCard(skillCard:String?):Observable<ModelResponseHandler<BaseModel>>{
        // Unlike deleteSkillCard and sortSkillCards, no uid is set here; only skill_card is
        // filled.
        var tRequest = ApplySkillCardParam()
        tRequest.skill_card = skillCard

        var httpModel = ModelResponseHandler(BaseModel::class.java)
        return RxHttp.requestPost(tRequest, httpModel, null, 0)
    }

    @UrlBuilder.RequestInfo(path = "App_HOST/api/guild/skill_card/apply", builder = InkeDefineUrlBuilder::class)
    class ApplySkillCardParam : ParamEntity() {
        var skill_card :String?= null
    }
}
