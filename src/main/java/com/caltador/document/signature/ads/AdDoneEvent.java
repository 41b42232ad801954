package com.caltador.document.signature.ads;

// 广告 弹窗 关闭

public class AdDoneEvent {
}
