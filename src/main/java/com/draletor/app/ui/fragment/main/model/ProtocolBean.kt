/*
 * Mutable pair of title and content strings; ServerProtocolBean holds three of them.
 */
package com.draletor.app.ui.fragment.main.model

data class ProtocolBean(var title: String, var content: String)
