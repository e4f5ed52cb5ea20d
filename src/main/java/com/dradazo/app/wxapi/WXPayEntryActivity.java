/*
 * Declares no members; all behaviour is inherited unchanged from AbsWXPayCallbackActivity.
 */
package com.dradazo.app.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
