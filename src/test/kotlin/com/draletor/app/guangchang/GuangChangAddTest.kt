/*
 * Tests GuangChangAddActivity, the page for adding a copy to the square, including a full photo
 * pick through PictureSelector. Gallery is a content provider registered under the "media"
 * authority; it answers the picker's MediaStore queries with one photo, the file in the
 * companion's photo. pickPicture writes that photo, registers the provider, drives the picker and
 * answers the crop request itself with a 16:9 cut. settle steps the main looper only while the
 * picker's IO pool has no job running. The tests check the text, source and poster bytes stored on
 * the server, the score toast, the new card on top of the square, the 140-character limit and a
 * draft restored after back.
 */
package com.draletor.app.guangchang

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.guangchang.flingswipe.SwipeFlingAdapterView
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.thread.PictureThreadUtils
import com.yalantis.ucrop.UCrop
import java.awt.image.BufferedImage
import java.io.File
import java.net.URI
import java.util.concurrent.ThreadPoolExecutor
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w360dp-h720dp")
class GuangChangAddTest : AppTest() {

    /** The phone's gallery as MediaStore lists it to the picker: one photo. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        /** The picker pages through the gallery (SQL "limit N offset M"): a page past the one photo is empty, as MediaStore answers it. */
        override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, signal: CancellationSignal?): Cursor {
            // The picker's limit clause reads like "60 offset 60": the text after " offset " is
            // the offset, and without one it is "0". Any later page gets an empty cursor. The
            // first page goes through ContentProvider's default Bundle query, which reaches the
            // five-argument query below.
            val offset = queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_LIMIT)?.substringAfter(" offset ", "0")?.trim() ?: "0"
            return if (offset != "0") MatrixCursor(projection ?: arrayOf("_id")) else super.query(uri, projection, queryArgs, signal)
        }
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            // Every query gets exactly one row, each asked-for column filled from photo or a fixed
            // value, with 0 for any other column. Without a projection the columns are _id, _data
            // and mime_type.
            val columns = projection ?: arrayOf("_id", "_data", "mime_type")
            return MatrixCursor(columns).apply {
                addRow(columns.map {
                    when (it) {
                        "_id", "bucket_id" -> 1L
                        "_data" -> photo.path
                        "mime_type" -> "image/jpeg"
                        "width" -> 1600
                        "height" -> 1200
                        "_size" -> photo.length()
                        "_display_name" -> photo.name
                        "bucket_display_name" -> "Camera"
                        "count" -> 1
                        "date_added" -> photo.lastModified() / 1000
                        else -> 0
                    }
                })
            }
        }
        /**
         * Read-only: inserts return null, and deletes and updates change 0 rows.
         */
        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        /**
         * Robolectric creates Gallery with no arguments, so it reads the photo from here.
         * pickPicture must set it before the provider answers any query, or the lateinit access
         * throws.
         */
        lateinit var photo: File
    }

    private fun openSquare(): MainActivity {
        val main = launchMain()
        waitUntil("the home cards") { main.findViewById<View>(R.id.layout_wenan) != null }
        main.findViewById<View>(R.id.layout_wenan).performClick()
        // The square counts as ready only once the deck's top card shows its text, not just when
        // the fragment is current.
        waitUntil("the copy square") { currentFragment(main) is GuangChangFragment && topText(main) != null }
        return main
    }

    /**
     * Returns null until the fragment has a view and the deck a selected card.
     */
    private fun topText(main: MainActivity) = currentFragment(main).view?.findViewById<SwipeFlingAdapterView>(R.id.swipe_view)
        ?.selectedView?.findViewById<TextView>(R.id.name_s)?.text?.toString()

    /** Taps the square's add button; returns the page it started and how it was asked for. */
    private fun openAdd(main: MainActivity): Pair<GuangChangAddActivity, Intent> {
        currentFragment(main).requireView().findViewById<View>(R.id.img_bar_right).performClick()
        // The square starts the add page for a result. Robolectric only records that start, so the
        // page is built from the recorded intent, and the intent is returned to feed the result
        // back later.
        val asked = shadowOf(main).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(GuangChangAddActivity::class.java, asked).setup().get() to asked
    }

    /**
     * Runs the main thread's messages one at a time, each only while the picker's background jobs
     * rest: the picker cancels every job of its pool when one succeeds, so a callback must not run
     * while another job is still working (as on a phone, where the queries finish at once).
     */
    private fun settle(what: String, done: () -> Boolean) {
        // Cast to ThreadPoolExecutor so the pool's task counts can be read.
        val io = PictureThreadUtils.getIoPool() as ThreadPoolExecutor
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // Equal task and completed counts mean no picker job is queued or running; only then
            // is one main-thread message run, and otherwise the loop waits 5 ms. After 60 s it
            // fails with what it was waiting for.
            if (io.taskCount == io.completedTaskCount && !shadowOf(Looper.getMainLooper()).isIdle) shadowOf(Looper.getMainLooper()).runOneTask()
            else Thread.sleep(5)
        }
    }

    /** The user taps the picture box, ticks the gallery's photo, confirms and has it cut to 16:9; returns the cut file. */
    private fun pickPicture(add: GuangChangAddActivity): File {
        // A 1600×1200 JPEG with a filled rectangle from y 300 to 900, written before Gallery is
        // registered, since Gallery reads its path, size and date.
        photo = File(add.filesDir, "IMG_0001.jpg")
        ImageIO.write(BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().run { color = java.awt.Color(0xF24957); fillRect(200, 300, 1200, 600); dispose() }
        }, "jpg", photo)
        shadowOf(add.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Registered under "media", the MediaStore authority, so the picker's gallery queries
        // reach Gallery.
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        userPause()
        add.findViewById<View>(R.id.iv_add_pic).performClick()
        val picker = startedActivity(add, PictureSelectorActivity::class.java)
        val grid = picker.findViewById<RecyclerView>(R.id.picture_recycler)
        // The grid is loaded once it shows 2 cells; the photo's check box is in the second, index
        // 1.
        settle("the gallery") { grid.childCount == 2 }
        grid.getChildAt(1).findViewById<View>(R.id.btnCheck).performClick()
        userPause()
        picker.findViewById<View>(R.id.picture_tv_ok).performClick()
        // The crop screen's part: the photo cut to 16:9 into the file it was given, handed back as it hands its cuts back.
        val crop = shadowOf(picker).nextStartedActivityForResult.intent
        val cut = File(crop.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!.path!!)
        // Cuts the 1600×1200 photo to 1600×900 starting at y 150, leaving 150 pixels off the top
        // and off the bottom, which is 16:9, and writes it to the file the crop request named.
        ImageIO.write(ImageIO.read(photo).getSubimage(0, 150, 1600, 900), "jpg", cut)
        val cuts = crop.getParcelableArrayListExtra<LocalMedia>(UCrop.Options.EXTRA_CUT_CROP)!!
        // The cut is recorded on the LocalMedia as the crop screen's answer would record it: the
        // cut's path, the cut flag and its 1600×900 size.
        cuts[0].apply { cutPath = cut.path; isCut = true; cropImageWidth = 1600; cropImageHeight = 900 }
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(UCrop.Options.EXTRA_OUTPUT_URI_LIST, cuts))
        // iv_delete shows once the add page displays the returned picture.
        settle("the picture on the page") { add.findViewById<View>(R.id.iv_delete).visibility == View.VISIBLE }
        return cut
    }

    private fun submitted(add: GuangChangAddActivity): FollowFeedEntity {
        // The page finishes after a successful submit; its result intent carries the stored copy
        // as JSON under "json".
        waitUntil("the submit") { add.isFinishing }
        assertTrue(ShadowToast.showedToast("提交成功"))
        return Gson().fromJson(shadowOf(add).resultIntent.getStringExtra("json"), FollowFeedEntity::class.java)
    }

    /**
     * The poster is stored as a URL; its path is the key for the bytes the server received.
     */
    private fun posterBytes(fileID: Long) = server.uploaded(URI(server.item(fileID).get("poster").asString).path)

    @Test
    fun copyWithAPickedPictureIsUploadedSubmittedScoredAndPutOnTopOfTheSquare() {
        val user = login()
        val main = openSquare()
        val (add, asked) = openAdd(main)
        assertEquals(user.nickName, add.findViewById<TextView>(R.id.tv_userName).text.toString())
        add.findViewById<EditText>(R.id.et_submit).setText("今天也要好好写字")
        // "今天也要好好写字" is 8 characters, so the counter reads "8/140".
        assertEquals("8/140", add.findViewById<TextView>(R.id.tv_number).text.toString())
        add.findViewById<EditText>(R.id.et_from).setText("随笔")
        val cut = pickPicture(add)

        add.findViewById<View>(R.id.tv_bar_right).performClick()
        val copy = submitted(add)
        val stored = server.item(copy.fileID)
        assertEquals("今天也要好好写字", stored.get("content").asString)
        assertEquals("随笔", stored.get("source").asString)
        // The uploaded poster has exactly the bytes of the cut file, so it is the cut picture that
        // is sent, not the original photo.
        assertArrayEquals(cut.readBytes(), posterBytes(copy.fileID))
        waitUntil("the score award") { latestToast() == "获取5积分奖励" }

        // Hands the add page's result to the square as the system would, after which the square
        // puts the new copy on top of its deck.
        shadowOf(main).receiveResult(asked, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        waitUntil("the new copy on top") { topText(main) == "今天也要好好写字" }
    }

    @Test
    fun emptyTextIsRefusedTextStopsAt140AndADraftComesBackWithItsPicture() {
        login()
        val main = openSquare()
        var (add, _) = openAdd(main)
        add.findViewById<View>(R.id.tv_upload).performClick()
        // tv_upload with an empty text is refused with a toast, and the page stays open.
        assertEquals("请输入文案内容", latestToast())

        val text = add.findViewById<EditText>(R.id.et_submit)
        text.setText("字".repeat(140))
        text.setSelection(140)
        // Inserting one more character at 140 is refused; the text stays at 140 and so does the
        // counter.
        text.text.insert(140, "多")
        assertEquals("字".repeat(140), text.text.toString())
        assertEquals("140/140", add.findViewById<TextView>(R.id.tv_number).text.toString())
        add.findViewById<EditText>(R.id.et_from).setText("草稿来源")
        val cut = pickPicture(add)
        // Leaving by back with text, source and picture filled in finishes the page. The next add
        // page comes back with all three, and uploading sends the same cut without a new pick.
        add.onBackPressed()
        assertTrue(add.isFinishing)

        add = openAdd(main).first
        assertEquals("字".repeat(140), add.findViewById<EditText>(R.id.et_submit).text.toString())
        assertEquals("草稿来源", add.findViewById<EditText>(R.id.et_from).text.toString())
        add.findViewById<View>(R.id.tv_upload).performClick()
        assertArrayEquals(cut.readBytes(), posterBytes(submitted(add).fileID))
    }
}
