/*
 * Pairs a list of comments with a list of audio entries in one serializable data class.
 */
package com.draletor.app.ui.fragment.web.model.jsbridge

import java.io.Serializable

data class CommentListInfo(
    var list: List<CommentInfo>,
    var audioList:List<AudioInfo>
):
    Serializable
