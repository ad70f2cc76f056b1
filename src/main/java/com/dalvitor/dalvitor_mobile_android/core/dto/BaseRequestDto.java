package com.dalvitor.dalvitor_mobile_android.core.dto;

/**
 * Base type of every JSON request body sent by HttpClientService.
 */
public abstract class BaseRequestDto {
}
