package com.draletor.mvvm.ext.download

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads files with OkHttp, one per tag. A paused download keeps its partial file and goes on
 * from there (HTTP Range) when it is started again without reDownload; a cancelled one is deleted.
 */
object DownLoadManager {

    private val client by lazy { OkHttpClient() }

    private val calls = ConcurrentHashMap<String, Call>()

    /** Why a tag's call was stopped: true for pause, false for cancel. */
    private val stopped = ConcurrentHashMap<String, Boolean>()

    suspend fun downLoad(
        tag: String,
        url: String,
        savePath: String,
        saveName: String,
        reDownload: Boolean = false,
        loadListener: OnDownLoadListener
    ) = withContext(Dispatchers.IO) {
        val file = File(savePath, saveName)
        val start: Long
        val call: Call
        synchronized(calls) {
            if (calls.containsKey(tag)) return@withContext
            if (reDownload) file.delete()
            file.parentFile?.mkdirs()
            start = if (file.exists()) file.length() else 0L
            val request = Request.Builder().url(url).apply { if (start > 0) header("Range", "bytes=$start-") }.build()
            call = client.newCall(request)
            stopped.remove(tag)
            calls[tag] = call
        }
        loadListener.onDownLoadPrepare(tag)
        try {
            call.execute().use { response ->
                // 416: the saved file is already complete.
                if (response.code == 416 && start > 0) {
                    loadListener.onDownLoadSuccess(tag, file.absolutePath, start)
                    return@use
                }
                if (!response.isSuccessful) throw IOException("下载失败(${response.code})")
                val append = response.code == 206
                val body = response.body ?: throw IOException("下载失败")
                var read = if (append) start else 0L
                val total = if (body.contentLength() < 0) -1L else read + body.contentLength()
                FileOutputStream(file, append).use { out ->
                    val input = body.byteStream()
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        read += n
                        loadListener.onDownLoadProgress(tag, if (total > 0) (read * 100 / total).toInt() else 0, read, total)
                    }
                }
                loadListener.onDownLoadSuccess(tag, file.absolutePath, read)
            }
        } catch (e: IOException) {
            when (stopped[tag]) {
                true -> loadListener.onDownLoadPause(tag)
                false -> {
                    file.delete()
                    loadListener.onDownLoadError(tag, IOException("下载已取消"))
                }
                null -> loadListener.onDownLoadError(tag, e)
            }
        } finally {
            calls.remove(tag)
            stopped.remove(tag)
        }
    }

    /** Stops the download of [tag] and deletes its file. */
    fun cancel(tag: String) = stop(tag, false)

    /** Stops the download of [tag], keeping what was saved. */
    fun pause(tag: String) = stop(tag, true)

    private fun stop(tag: String, pause: Boolean) {
        val call = calls[tag] ?: return
        stopped[tag] = pause
        call.cancel()
    }
}
