/*
 * Screen contract that keeps ordinary prompts apart from warnings; each one carries a message
 * string.
 */
package com.lantavel.mfstudy.callback

interface PromptView {

    interface View2 : BaseView {
        fun showPrompt(msg: String)
        fun showWarning(msg: String)
    }
}
