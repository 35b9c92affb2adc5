/*
 * Backs phone verification with two independent requests. requestVoiceCode asks the repository to
 * send a voice code, unwraps the response and publishes the model. verifyPhone submits the entered
 * codes and publishes the raw ApiBaseResult. Each flow posts null to its own LiveData on a thrown
 * error, so observers treat null as failure.
 */
package com.quavatro.cyvozo.business.room.redpacket.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.galleza.android.network.ApiBaseResult
import com.quavatro.cyvozo.base.ui.toast.ToastUtils
import com.quavatro.cyvozo.business.room.redpacket.repo.RedPacketRepository
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1

class VerifyPhoneViewModel : ViewModel() {

    val voiceCodeResult = MutableLiveData<PhoneVoiceCodeModel>()

    val verifyResult = MutableLiveData<ApiBaseResult>()

    fun requestVoiceCode(phone: String, source: String) {
        RedPacketRepository.sendPhoneVoiceCode(phone, source)
                .map(PhoneVoiceCodeExtractor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handleModel(it) }, { handleVoiceCodeError(it) })

    }

    /**
     * region, voiceCode and code may be null and are passed to the repository as given.
     */
    fun verifyPhone(region: String?, requestId: String, phone: String, voiceCode: String?, code: String?) {
        RedPacketRepository.verifyPhone(region, requestId, phone, voiceCode, code)
                .subscribe({
                    handleResult(it)
                }, {
                    handleError(it)
                })
    }

    private fun handleResult(result: ApiBaseResult) {
        // The whole result is published unchanged, so observers must check success themselves,
        // because a rejected verification still arrives here.
        verifyResult.value = result
    }

    private fun handleError(e: Throwable?) {
        // Unlike the voice-code flow, a verify error is shown to the user as well as clearing the
        // result.
        ToastUtils.show(e?.message)
        verifyResult.value = null
    }


    private fun handleModel(model: PhoneVoiceCodeModel) {
        voiceCodeResult.value = model
    }

    private fun handleVoiceCodeError(e: Throwable) {
        // Voice code errors are only logged, not toasted.
        AppLogger.e("VerifyViewModel-gerVerifyCode-${e?.message}")
        voiceCodeResult.value = null
    }

    // Unwraps the voice code model carried by the HTTP response.
    private object PhoneVoiceCodeExtractor : Func1<ModelHttpResponse<PhoneVoiceCodeModel>, PhoneVoiceCodeModel> {
        override fun call(response: ModelHttpResponse<PhoneVoiceCodeModel>): PhoneVoiceCodeModel {
            return response.getData()
        }
    }
}
