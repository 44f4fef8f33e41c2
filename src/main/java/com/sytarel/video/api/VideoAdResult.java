package com.sytarel.video.api;

/** 视频广告结果的基类 */
public abstract class VideoAdResult {
}
