package com.draletor.app.data.model.bean

/** A project category. */
class ClassifyResponse
