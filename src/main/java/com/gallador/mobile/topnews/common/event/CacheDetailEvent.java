/*
 * Event that carries an optional message string; the no-argument constructor leaves the message
 * null.
 */
package com.gallador.mobile.topnews.common.event;

public class CacheDetailEvent {
    
    String msg;
    
    public CacheDetailEvent() {
        
    }
    
    public CacheDetailEvent(String msg) {
        this.msg = msg;
    }
    
    public String getMsg() {
        return msg;
    }
    
}
