/*
 * A data class of form fields that UploadInfo carries in its multipart_params field.
 */
package com.jalvetec.lib.entity

data class MultipartParams(val OSSAccessKeyId: String
        , val key: String
        , val policy: String
        , val signature: String
        , val success_action_status: Int)
