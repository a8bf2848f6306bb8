package com.jieli.remarry.event;

/**
 * 开始填写补充资料事件
 */
public class FillExtraProfileEvent {
}
