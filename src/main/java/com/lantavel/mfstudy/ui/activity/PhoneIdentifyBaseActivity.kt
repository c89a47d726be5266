/*
 * Shared base for phone-verification screens: input checks that show a toast and return false at
 * the first broken rule, plus styling for the submit button's enabled and disabled looks.
 */
package com.lantavel.mfstudy.ui.activity

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.Button

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_common.util.CharArrayUtils

abstract class PhoneIdentifyBaseActivity:BaseActivity() {

    fun checkMobile(mobile:String?):Boolean{
        // Both checks report through showToast with a message and stop at the first failure.
        if (TextUtils.isEmpty(mobile)) {
            showToast(getString(R.string.hint_input_mobile))

            return false
        }
        if (!CharArrayUtils.isMobile(mobile)) {
            showToast(getString(R.string.mobile_wrong))
            return false
        }
        return true
    }

    /**
     * The code must be non-empty and exactly 6 characters long; its characters are not checked, so
     * "12345" fails but "abcdef" passes.
     */
    fun checkIdentifyCode(code:String):Boolean{
        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.hint_input_identify))
            return false
        }
        if (code.length != 6) {
            showToast(getString(R.string.identify_wrong))
            return false
        }
        return true
    }

    @SuppressLint("ResourceAsColor")
    fun setSubmitButtonState(submitBtn:Button,open:Boolean){
        if(open){
            submitBtn.setBackgroundResource(R.drawable.btn_radius_yellow)
            submitBtn.setTextColor(resources.getColor(R.color.text_black))
        }else{
            submitBtn.setBackgroundResource(R.drawable.btn_radius_gray)
            submitBtn.setTextColor(resources.getColor(R.color.text_gray_light))
        }
    }
}
