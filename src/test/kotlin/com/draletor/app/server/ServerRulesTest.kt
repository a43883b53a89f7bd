/*
 * Calls the fixed topic list directly and through RequestTopicViewModel to check two server
 * behaviours. The first sends the same parameters, first signed by the client and then with a
 * made-up sign, and expects five topics and then a refusal with 签名错误. The second pages through the
 * list four at a time using lastFileID and rowNumber, and checks the hasMore and isEmpty flags at
 * the end of the list and past it.
 */
package com.draletor.app.server

import com.draletor.app.AppTest
import com.draletor.app.app.network.apiService
import com.draletor.app.app.network.stateCallback.ListDataUiState
import com.draletor.app.ui.fragment.me.model.TopicBean
import com.draletor.app.viewmodel.request.RequestTopicViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The server's rules that no job shows: the sign check and paging past the end. */
class ServerRulesTest : AppTest() {
    private val topics = "https://h5.app.example/api/topic/getTopicListFixed"

    @Test
    fun aForgedSignIsRefused() {
        launchMain()
        val params = mapOf("lastFileID" to "0", "rowNumber" to "0", "pageSize" to "5")
        val signed = runBlocking { apiService.getTopicListFixed(topics, params) }
        assertTrue(signed.success)
        assertEquals(5, signed.info.size)
        // SignInterceptor sends a request that already carries a sign as it is.
        val forged = runBlocking { apiService.getTopicListFixed(topics, params + ("sign" to "0123456789abcdef0123456789abcdef01234567")) }
        assertFalse(forged.success)
        assertEquals("签名错误", forged.msg)
    }

    @Test
    fun pagingPastTheEndGivesAnEmptyLastPage() {
        launchMain()
        val vm = RequestTopicViewModel()
        // page clears topiclistDataState before each request so the wait sees only the new answer,
        // and fails with the state's error message if the answer is not a success.
        fun page(refresh: Boolean, lastFileID: Long, rowNumber: Long): ListDataUiState<TopicBean> {
            vm.topiclistDataState.value = null
            vm.getTopicListFixed(refresh, lastFileID, rowNumber, 4)
            waitUntil("topics page") { vm.topiclistDataState.value != null }
            return vm.topiclistDataState.value!!.also { assertTrue(it.errMessage, it.isSuccess) }
        }
        val first = page(true, 0, 0)
        assertEquals(4, first.listData.size)
        assertTrue(first.hasMore)
        // The second page starts after the first page's last id, with rowNumber 4. It holds 2 rows
        // with hasMore false, so the list has 6 topics, all distinct.
        val second = page(false, first.listData.last().id, 4)
        assertEquals(2, second.listData.size)
        assertFalse(second.hasMore)
        assertTrue((first.listData + second.listData).map { it.id }.toSet().size == 6)
        // Paging after the sixth topic gives an empty page flagged isEmpty, and rowNumber 10 with
        // lastFileID 0 also gives no rows.
        val past = page(false, second.listData.last().id, 6)
        assertTrue(past.isEmpty && past.listData.isEmpty())
        assertTrue(page(false, 0, 10).listData.isEmpty())
    }
}
