/*
 * Checks the read-history screen opened from the me tab. Articles whose stats the user requested
 * are listed newest first, and each row opens its URL in a web view. The copy tab shows the empty
 * text. Each return from a page yields a new history screen, so its list is looked up again before
 * the next tap.
 */
package com.draletor.app.lists

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.R
import com.draletor.app.ui.fragment.me.HistoryChildFragment
import com.draletor.app.ui.fragment.me.HistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class HistoryTest : ListsTest() {

    @Test
    fun readArticlesNewestFirstLinkPageAndEmptyTab() {
        login()
        // The last aid requested comes first, so 2001, 2005 and 2004, in that order, give the
        // three titles asserted below.
        listOf(2004, 2005, 2001).forEach { api("/api/interaction/getArticleStat", "aid" to it) }
        val main = meTab()
        val history = tapTo<HistoryFragment>(main, main.findViewById(R.id.mi_shipment1))
        val list = rows(page<HistoryChildFragment>(history).requireView().findViewById<RecyclerView>(R.id.recyclerView), 3)
        assertEquals(listOf("春日写作季开启", "外部好文：写作课笔记", "标题写作的十个误区"), (0..2).map { rowTexts(list, it)[0] })

        val (link, args) = tapNav(main, row(list, 1))
        assertEquals(R.id.webviewcommonFragment, link)
        assertEquals("https://h5.app.example/site/linkDetail/2005", args!!.getString("EXTRA_URL"))
        var again = back<HistoryFragment>(main)
        val rv = rows(page<HistoryChildFragment>(again).requireView().findViewById(R.id.recyclerView), 3)
        // The article row is found by its title rather than by a fixed position.
        val articleArgs = tapNav(main, row(rv, (0..2).first { rowTexts(rv, it)[0] == "春日写作季开启" })).second
        assertEquals("https://h5.app.example/site/detailArticle/2001", articleArgs!!.getString("EXTRA_URL"))
        again = back(main)

        tapText(again.requireView(), "文案")
        val copies = page<HistoryChildFragment>(again).requireView()
        waitUntil("empty page") { (find(copies) { it.id == R.id.tv_empty && it.isShown } as TextView?)?.text == "暂无数据" }
    }
}
