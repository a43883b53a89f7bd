package com.draletor.app.data.model.bean

/** The user's shared articles. */
data class ShareResponse(val shareArticles: PagerResponse<AriticleResponse>)
