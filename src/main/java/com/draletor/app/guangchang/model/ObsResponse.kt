/*
 * Holds an upload credentials response: access keys, token, bucket, endpoint and upload paths.
 */
package com.draletor.app.guangchang.model

data class ObsResponse(
    var accessKeyId: String,
    var accessKeySecret: String,
    var bucket: String,
    var endpoint: String,
    var stsToken: String,
    var uploadDir: String,
    var uploadFile: String,
    var webRoot: String
)
