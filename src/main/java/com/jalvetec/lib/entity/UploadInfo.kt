/*
 * Pairs the MultipartParams form fields with a url string.
 */
package com.jalvetec.lib.entity

data class UploadInfo(val multipart_params: MultipartParams, val url: String)
