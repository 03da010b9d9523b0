package com.ixtenia.android.school;

import com.ixtenia.android.web.BaiCareWebViewClient;

/**
 * 学堂网页的桥，与BaiCareWebViewClient相同
 */
public class SchoolWebViewClient extends BaiCareWebViewClient {
}
