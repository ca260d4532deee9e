package com.telnovik.smart.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

/**
 * 微信相关回调
 */
public class WXEntryActivity extends AbsWXCallbackActivity { }
