package com.caltador.document.signature.ads;

// 广告关闭事件
public class AdCloseEvent {
}
