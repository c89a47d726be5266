package com.lantavel.mfstudy.library_pay

/**
 *     Description ：支付状态码
 */

enum class PayStatus(val code: String) {
    /**
     * Codes are Strings, so compare them against the exact text rather than integers.
     */
    PAY_SUCCESS("9000"),//支付成功
    PAY_LOADING("8000"),//正在处理中
    PAY_FAIL("4000"),//订单支付失败
    PAY_RESET("5000"),//重复请求
    PAY_CANCEL("6001"),//用户中途取消
    PAY_NET_WRONG("6002"),//网络连接出错
    PAY_UNKNOW("6004"),//支付结果未知

}
