/*
 * A single constant, ALL, accepted by the time picker builder's setType.
 */
package com.example.dengxiaoqing.hydrologyweather.CustomView.pickerview.data;

/**
 * 时间选择器显示的滚轮：ALL 为年、月、日、时、分。
 */
public enum Type {
    ALL
}
