package com.draletor.app.data.model.bean

/** The user's points record. */
class IntegralResponse
