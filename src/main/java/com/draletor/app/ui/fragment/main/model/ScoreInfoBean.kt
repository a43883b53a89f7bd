/*
 * Holds four mutable string fields; the scores are kept as text, not as numbers.
 */
package com.draletor.app.ui.fragment.main.model

data class ScoreInfoBean(
    var uid: String,
    var score: String,
    var maxScore: String,
    var finishScores: String
)
