package com.sytarel.core.api;

/** 一条广告; 加载结果的元素 */
public abstract class Ad {
}
