/*
 * Exercises the settings screen from the me tab: sex choice, cache clearing, logout, avatar
 * upload, the permission prompt, and the nickname and intro editors. Each change is made by
 * tapping or typing. Where possible it is then checked three ways: in the settings text, in
 * CacheUtil's cached user, and through serverUser(), which asks the server with a fresh
 * RequestMeViewModel. openEditor is the common step for both editors. It waits for the saved text,
 * then types past the limit to show that the field and its "n/limit" counter stop together.
 */
package com.draletor.app.me

import android.Manifest
import android.content.pm.PackageManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.draletor.app.R
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.viewmodel.request.RequestMeViewModel
import com.draletor.mvvm.util.CacheUtil
import com.luck.picture.lib.PictureSelectorActivity
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingsTest : MeSupport() {

    private fun openSettings(main: MainActivity): android.view.View {
        tap(openMe(main), R.id.iv_setting)
        assertEquals(R.id.settingFragment, destination(main))
        return currentFragment(main).requireView()
    }

    /** Opens the editor of [row], waits for the [saved] text, types past [limit] and sees both field and counter stop there. */
    private fun openEditor(main: MainActivity, settings: android.view.View, row: Int, page: Int, saved: String, limit: Int): EditText {
        tap(settings, row)
        assertEquals(page, destination(main))
        val editor = currentFragment(main).requireView()
        val field = editor.findViewById<EditText>(R.id.et_nickname)
        waitUntil("the saved text") { field.text.toString() == saved }
        // The counter shows saved length over limit; for example, the nine-character intro shows
        // 9/25.
        assertEquals("${saved.length}/$limit", text(editor, R.id.nickname_number))
        field.setSelection(field.length())
        // Inserts 30 characters at the end, more than either limit allows.
        field.text.insert(field.selectionEnd, "一二三四五六七八九十".repeat(3))
        // The field stays at the limit, so the extra characters were dropped, not cut off
        // afterwards.
        assertEquals(limit, field.length())
        assertEquals("$limit/$limit", text(editor, R.id.nickname_number))
        return field
    }

    /**
     * A sex option counts as selected when its text colour is color_fbb554.
     */
    private fun selected(view: android.view.View, id: Int) =
        view.findViewById<TextView>(id).currentTextColor == view.context.getColor(R.color.color_fbb554)

    @Test
    fun settingsShowTheUserAndChangeSexCacheAndLogin() {
        login()
        val main = launchMain()
        // 4096 bytes in cacheDir make sure the shown cache size is not zero before clearing.
        File(main.cacheDir, "pages.bin").writeBytes(ByteArray(4096))
        val settings = openSettings(main)
        assertEquals("小编", text(settings, R.id.setting_nickname))
        assertTrue(selected(settings, R.id.setting_nv))
        assertNotEquals("0.0Byte", text(settings, R.id.setting_cachesize))

        // This is the fragment's own RequestMeViewModel, so changeuserinfoViewModel shows the
        // requests the settings screen made.
        val requests = ViewModelProvider(currentFragment(main))[RequestMeViewModel::class.java]
        // Tapping the sex already chosen sends nothing, so the result is still null after 500 ms.
        tap(settings, R.id.setting_nv)
        advance(500)
        assertNull("same sex sends nothing", requests.changeuserinfoViewModel.value)
        tap(settings, R.id.setting_nan)
        waitUntil("sex saved") { requests.changeuserinfoViewModel.value?.success == true }
        // The new sex must reach both the server and the cached user.
        assertEquals(1, serverUser().sex)
        assertEquals(1, CacheUtil.getUser()!!.sex)
        assertTrue(selected(settings, R.id.setting_nan) && !selected(settings, R.id.setting_nv))

        tap(settings, R.id.layout_clearcache)
        assertEquals("0.0Byte", text(settings, R.id.setting_cachesize))

        // Logout returns to main and clears the cached user, the login flag and the token. The me
        // header then asks the user to log in.
        tap(settings, R.id.setting_logout)
        assertEquals(R.id.mainfragment, destination(main))
        assertNull(CacheUtil.getUser())
        assertEquals(false, CacheUtil.isLogin())
        assertEquals("", CacheUtil.getToken())
        assertEquals("立即登录", text(openMe(main), R.id.me_name))
    }

    @Test
    fun avatarIsPickedCroppedAndUploaded() {
        login()
        val main = launchMain()
        grantPictures(main)
        val settings = openSettings(main)
        val picture = jpeg(File(main.getExternalFilesDir("DCIM"), "photo.jpg"), 80, 60, 0xCC4422)
        tap(settings, R.id.layout_head)
        val cropped = pickPicture(main, picture)
        // Polls until the cached avatar points into the server's upload path.
        waitUntil("avatar uploaded") { CacheUtil.getUser()!!.avatar.startsWith(server.url() + "draletor-obs/upload/") }
        val avatar = CacheUtil.getUser()!!.avatar
        assertEquals(avatar, serverUser().avatar)
        // The uploaded avatar must match the cropped file's bytes.
        assertArrayEquals(cropped.readBytes(), download(avatar))
    }

    @Test
    fun missingPermissionsAreAskedThroughAuthorPop() {
        login()
        val main = launchMain()
        val settings = openSettings(main)
        // Without granted permissions, tapping the head opens the author popup instead of the
        // picker.
        tap(settings, R.id.layout_head)
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        popup.findViewById<TextView>(R.id.author_sure).performClick()
        advance(10)
        assertTrue(!popup.isShowing)
        val asked = shadowOf(main).lastRequestedPermission
        // Only write-storage and camera are requested; read-storage is not.
        assertEquals(setOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), asked.requestedPermissions.toSet())
        // The user allows both in the system's dialog.
        grantPictures(main)
        // Calls the activity's result callback directly with every permission granted, as the
        // system dialog would.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        advance(10)
        assertEquals(PackageManager.PERMISSION_GRANTED, ContextCompat.checkSelfPermission(main, Manifest.permission.CAMERA))
        tap(settings, R.id.layout_head)
        // With the permissions held, the same tap now opens the picture selector.
        startedActivity(main, PictureSelectorActivity::class.java)
    }

    @Test
    fun nicknameAndIntroAreSaved() {
        login()
        // A nickname saved elsewhere past the editor's 15 characters is cut to 15 when the editor shows it.
        val long = "一二三四五六七八九十".repeat(2)
        // The change is saved through the view model before launch, and the test waits until the
        // request answers.
        RequestMeViewModel().run { changeUserInfo(2, long); waitUntil("long nickname saved") { changeuserinfoViewModel.value != null } }
        val main = launchMain()
        val shown = openSettings(main)
        // Settings show all 20 characters, while the editor below shows only the first 15.
        waitUntil("settings show the saved nickname") { text(shown, R.id.setting_nickname) == long }
        val field = openEditor(main, shown, R.id.layout_nickname, R.id.editNickNameFragment, "一二三四五六七八九十一二三四五", 15)
        var editor = currentFragment(main).requireView()
        // Blank spaces count as an empty nickname: the save is refused and the editor stays open.
        field.setText("   ")
        tap(editor, R.id.tv_bar_right)
        waitUntil("failure said") { latestToast() == "昵称不能为空" }
        assertEquals(R.id.editNickNameFragment, destination(main))
        field.setText("新的昵称")
        tap(editor, R.id.tv_bar_right)
        waitUntil("saved") { destination(main) == R.id.settingFragment }
        assertEquals("提交成功", latestToast())
        // After the editor closes, the server holds the new nickname.
        assertEquals("新的昵称", serverUser().nickName)
        val settings = currentFragment(main).requireView()
        waitUntil("settings show it") { text(settings, R.id.setting_nickname) == "新的昵称" }

        val intro = openEditor(main, settings, R.id.layout_intro, R.id.editIntroFragment, "每天为你挑选好文案", 25)
        editor = currentFragment(main).requireView()
        intro.setText("爱读书的人")
        tap(editor, R.id.tv_bar_right)
        waitUntil("intro saved") { destination(main) == R.id.settingFragment }
        assertEquals("爱读书的人", serverUser().introduce)
        assertEquals("爱读书的人", CacheUtil.getUser()!!.introduce)

        // Going back to main lets the me header pick up the new nickname.
        nav(main).navigateUp(); advance(10)
        val me = openMe(main)
        waitUntil("me shows the nickname") { text(me, R.id.me_name) == "新的昵称" }
    }
}
