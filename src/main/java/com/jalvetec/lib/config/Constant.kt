/*
 * Holds app-wide constants; TREE_URL is built from BASE_URL, so changing BASE_URL moves both.
 */
package com.jalvetec.lib.config

const val BASE_URL = "http://dev.app.example/"

/**
 * The token value is meant to be appended after the trailing "token=".
 */
const val TREE_URL = "${BASE_URL}dist/#/?token="

const val BUGLY_APP_ID = ""

const val WX_APP_ID = "YOUR_WX_APP_ID"
