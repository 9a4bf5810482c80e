package com.gallador.mobile.topnews.common.event;

/**
 * 事件标记接口。
 */
public interface IEvent {
}
