package com.app.pinealgland.event;

/**
 * 需要重新登录的事件
 */
public class ReloginEvent {
}
