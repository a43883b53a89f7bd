/*
 * Covers the feedback screen and the About page from the me tab, checking what the test server
 * receives. Feedback goes out with a picked and cropped picture, and its uploaded attachment is
 * compared byte for byte with the cropped file. The About tests wait for app config, open the
 * agreement and privacy pages in the shared web view, and set the installed versionName and the
 * server's version. This shows the update check comparing versions by number and handing the
 * downloaded package to an install intent.
 */
package com.draletor.app.me

import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.TextView
import com.draletor.app.R
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.fragment.me.AboutFragment
import com.draletor.mvvm.ext.download.FileTool
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FeedbackAboutTest : MeSupport() {

    @Test
    fun feedbackIsSentWithItsPicture() {
        login()
        val main = launchMain()
        grantPictures(main)
        tap(openMe(main), R.id.layout_feedback)
        assertEquals(R.id.feedbackFragment, destination(main))
        val page = currentFragment(main).requireView()
        tap(page, R.id.tv_bar_right)
        // Submitting with empty text is refused before anything is sent.
        assertEquals("请输入您的宝贵意见", latestToast())

        val picture = jpeg(File(main.getExternalFilesDir("DCIM"), "shot.jpg"), 80, 60, 0x44AA22)
        tap(page, R.id.iv_add_pic)
        // The cropped file returned by the picker is what gets uploaded, not the original 80x60
        // picture.
        val cropped = pickPicture(main, picture)
        // The server receives the text with its surrounding spaces trimmed.
        page.findViewById<EditText>(R.id.et_nickname).setText("  夜间模式太亮了  ")
        tap(page, R.id.tv_bar_right)
        waitUntil("feedback sent") { server.feedbacks().isNotEmpty() }
        val sent = server.feedbacks().single()
        assertEquals("夜间模式太亮了", sent["content"])
        assertEquals("1001", sent["uid"])
        // The attachment URL is downloaded and must match the cropped bytes exactly.
        assertArrayEquals(cropped.readBytes(), download(sent["attach"]!!))
        waitUntil("back on me") { destination(main) == R.id.mainfragment }
        assertEquals("提交成功", latestToast())
    }

    private fun openAbout(main: MainActivity): AboutFragment {
        tap(openMe(main), R.id.layout_about)
        val about = currentFragment(main) as AboutFragment
        // A non-empty agreement means app config has loaded, which the rows need before they can
        // open their pages.
        waitUntil("app config") { about.agreement.isNotEmpty() }
        return about
    }

    @Test
    fun aboutShowsVersionAndPages() {
        val user = login()
        val main = launchMain()
        var about = openAbout(main)
        assertEquals("1.0.0", text(about.requireView(), R.id.tv_version))
        // Each row opens the common web view with EXTRA_URL built as server url + "site/" + the
        // page name.
        for ((row, page) in mapOf(R.id.layout_agreement to "serverProtocol", R.id.layout_privacypolicy to "privacyPolicy")) {
            tap(about.requireView(), row)
            assertEquals(R.id.webviewcommonFragment, destination(main))
            assertEquals(server.url() + "site/" + page, currentFragment(main).requireArguments().getString("EXTRA_URL"))
            waitUntil("the page") { currentFragment(main).view != null }
            // The cookie stored for the server's url must not contain the session token.
            assertFalse("the session stays with the app's own pages", CookieManager.getInstance().getCookie(server.url()).orEmpty().contains(user.sessionToken!!))
            nav(main).navigateUp(); advance(10)
            // Re-read after going back, because the About fragment current at that point is the
            // one used for the next row.
            about = currentFragment(main) as AboutFragment
        }
        assertEquals(View.GONE, about.requireView().findViewById<View>(R.id.layout_updateremind).visibility)
        tap(about.requireView(), R.id.layout_update)
        assertEquals("已经是最新版本了", latestToast())
    }

    @Test
    fun aboutComparesVersionsByNumberAndDownloadsTheUpdate() {
        val app = RuntimeEnvironment.getApplication()
        // Set through the package manager's shadow before launch, so the app reads 1.9.0 as its
        // own version.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.9.0"
        val main = launchMain()
        // By number, 1.8.10 is older than 1.9.0 (8 < 9), so no reminder shows and the row says the
        // app is up to date.
        server.setAppVersion("1.8.10")
        var about = openAbout(main)
        assertEquals(View.GONE, about.requireView().findViewById<View>(R.id.layout_updateremind).visibility)
        tap(about.requireView(), R.id.layout_update)
        assertEquals("已经是最新版本了", latestToast())
        nav(main).navigateUp(); advance(10)

        // 1.10.0 is newer by number (10 > 9). A plain text comparison would rank it below 1.9.0,
        // so this case is the one that tells the two methods apart.
        server.setAppVersion("1.10.0")
        about = openAbout(main)
        assertEquals(View.VISIBLE, about.requireView().findViewById<View>(R.id.layout_updateremind).visibility)
        tap(about.requireView(), R.id.layout_update)
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("修复已知问题，提升稳定性", popup.findViewById<TextView>(R.id.appupdate_description).text.toString())
        popup.findViewById<TextView>(R.id.appupdate_now).performClick()
        var install: Intent? = null
        // Polls the started activities until the install intent shows up.
        waitUntil("install started") { install = shadowOf(main).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The package is shared through the app's FileProvider authority.
        assertEquals("com.draletor.app.fileprovider", install!!.data!!.authority)
        // The file named by the uri's last segment, under FileTool's base path, must end with the
        // server's version line.
        assertEquals(true, File(FileTool.getBasePath(), install!!.data!!.lastPathSegment!!).readText().endsWith("1.10.0\n"))
    }
}
