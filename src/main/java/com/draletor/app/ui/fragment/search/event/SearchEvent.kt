package com.draletor.app.ui.fragment.search.event

/** EventBus event: a new search keyword for the result tabs. */
class SearchEvent(val keyword: String?)
