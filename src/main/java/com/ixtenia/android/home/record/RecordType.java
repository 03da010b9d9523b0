/*
 * Integer codes for the record kinds, passed to MapFrame as its type and sent as the request's
 * type parameter.
 */
package com.ixtenia.android.home.record;

public class RecordType {

    // 体重
    public static final int WEIGHT = 1;
    // 高血压
    public static final int HIGH_PRESSURE = 2;
    // 低血压
    public static final int LOW_PRESSURE = 3;
    // 宝宝体重
    public static final int BABY_WEIGHT = 4;
    // 宝宝身高
    public static final int BABY_HEIGHT = 5;
    // 头围
    public static final int BABY_HEAD = 6;
}
