/*
 * Declares no members, so every behaviour is inherited from AbsWXCallbackActivity.
 */
package com.dradazo.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
