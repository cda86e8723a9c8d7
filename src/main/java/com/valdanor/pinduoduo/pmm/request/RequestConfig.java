package com.valdanor.pinduoduo.pmm.request;

/**
 * 请求配置，本身不带字段，只用来判断配置是否解析成功
 */
public class RequestConfig {
}
