package com.draletor.mvvm.util

import android.content.Context
import android.content.SharedPreferences
import com.draletor.mvvm.base.HomeRefreshData
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.base.appContext
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Values kept across launches, in the app's SharedPreferences; objects as JSON. */
object CacheUtil {

    private val sp: SharedPreferences by lazy { appContext.getSharedPreferences("draletor_cache", Context.MODE_PRIVATE) }

    private fun getList(key: String): ArrayList<String> {
        val json = sp.getString(key, null)
        if (json.isNullOrEmpty()) return arrayListOf()
        return Gson().fromJson(json, object : TypeToken<ArrayList<String>>() {}.type) ?: arrayListOf()
    }

    /** The logged-in user, or null. */
    fun getUser(): UserInfo? {
        val json = sp.getString("user", null)
        return if (json.isNullOrEmpty()) null else Gson().fromJson(json, UserInfo::class.java)
    }

    /** Stores the user; null removes it. */
    fun setUser(userResponse: UserInfo?) {
        if (userResponse == null) sp.edit().remove("user").apply()
        else sp.edit().putString("user", Gson().toJson(userResponse)).apply()
    }

    var user: UserInfo?
        @JvmName("user") get() = getUser()
        @JvmName("user") set(value) = setUser(value)

    /** The session token of the logged-in user (sent as the sessionToken header). */
    fun getToken(): String? = sp.getString("token", null)

    fun setToken(token: String) = sp.edit().putString("token", token).apply()

    fun isLogin(): Boolean = sp.getBoolean("login", false)

    fun setIsLogin(isLogin: Boolean) = sp.edit().putBoolean("login", isLogin).apply()

    /** Whether the app runs for the first time (until the user has passed the welcome pages). */
    var isFirst: Boolean
        get() = sp.getBoolean("first", true)
        set(value) = sp.edit().putBoolean("first", value).apply()

    fun getValue(key: String): String? = sp.getString("value_$key", null)

    fun setValue(key: String, value: String) = sp.edit().putString("value_$key", value).apply()

    /** Ids of the articles already read. */
    fun getReadHistoryData(): ArrayList<String> = getList("read_history")

    /** Stores the read history given as a JSON array of strings. */
    fun setReadHistoryData(readHistoryResponseStr: String) =
        sp.edit().putString("read_history", readHistoryResponseStr).apply()

    /** Search words, newest first as stored. */
    fun getSearchHistoryData(): ArrayList<String> = getList("search_history")

    /** Stores the search history given as a JSON array of strings. */
    fun setSearchHistoryData(searchResponseStr: String) =
        sp.edit().putString("search_history", searchResponseStr).apply()

    fun getHomeRefreshData(): HomeRefreshData? {
        val json = sp.getString("home_refresh", null)
        return if (json.isNullOrEmpty()) null else Gson().fromJson(json, HomeRefreshData::class.java)
    }

    /** Stores the home page recommendations; null removes them. */
    fun setHomeRefreshData(homeRefreshData: HomeRefreshData?) {
        if (homeRefreshData == null) sp.edit().remove("home_refresh").apply()
        else sp.edit().putString("home_refresh", Gson().toJson(homeRefreshData)).apply()
    }
}
