package com.draletor.app.data.model.bean

/** An item of the shared-article and project lists. */
class AriticleResponse
