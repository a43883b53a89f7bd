/*
 * Holds one holiday's id, date text and display name.
 */
package com.draletor.app.calendar.model

data class HolidaysEntity(
    var id:String,
    var date:String,
    var name:String
)
