package com.draletor.app.data.model.enums

/** To-do priority and the colour of its tag. */
enum class TodoType(val type: Int, val color: Int) {
    Normal(0, 0xFF999999.toInt()),
    Important(1, 0xFFF44336.toInt()),
    Urgent(2, 0xFFFF9800.toInt());

    companion object {
        fun byType(type: Int): TodoType = values().firstOrNull { it.type == type } ?: Normal
    }
}
