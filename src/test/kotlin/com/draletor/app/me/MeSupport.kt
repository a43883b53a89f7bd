package com.draletor.app.me

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.draletor.app.AppTest
import com.draletor.app.R
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.fragment.MainFragment
import com.draletor.app.ui.fragment.me.MeFragment
import com.draletor.app.viewmodel.request.RequestMeViewModel
import com.draletor.mvvm.base.UserInfo
import com.draletor.mvvm.state.ResultState
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.yalantis.ucrop.UCrop
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import org.robolectric.Shadows.shadowOf

/** What the me-area tests share: the me tab, taps, the picture picker's answer, the server's view of the user. */
abstract class MeSupport : AppTest() {

    /** Selects the me tab and returns its view once the page is there. */
    fun openMe(main: MainActivity): View {
        waitUntil("main page") { currentFragment(main) is MainFragment && main.findViewById<TabLayout>(R.id.tab_layout2)?.tabCount == 3 }
        main.findViewById<TabLayout>(R.id.tab_layout2).getTabAt(2)!!.select()
        waitUntil("me page") { me(main)?.view?.isShown == true }
        return me(main)!!.requireView()
    }

    fun me(main: MainActivity) = (currentFragment(main) as? MainFragment)?.childFragmentManager?.fragments?.filterIsInstance<MeFragment>()?.firstOrNull()

    fun tap(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        advance(10)
    }

    fun text(view: View, id: Int): String = view.findViewById<android.widget.TextView>(id).text.toString()

    fun destination(main: MainActivity) = nav(main).currentDestination!!.id

    /** The user as the server now holds it, asked through the app's own view model. */
    fun serverUser(): UserInfo {
        val vm = RequestMeViewModel()
        vm.getUserInfo("")
        waitUntil("user info") { vm.userinfoViewModel.value.let { it is ResultState.Success || it is ResultState.Error } }
        return (vm.userinfoViewModel.value as ResultState.Success).data
    }

    fun grantPictures(activity: Activity) = shadowOf(activity.application)
        .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    fun jpeg(file: File, width: Int, height: Int, rgb: Int): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, rgb)
        file.parentFile.mkdirs()
        ImageIO.write(image, "jpg", file)
        return file
    }

    /**
     * Answers the picker that PictureSelector opened from [from]: the user picked [picture] and cropped it; the crop's
     * result goes into the picker's own result handling (crop, compress, then the caller's listener).
     * Returns the cropped file.
     */
    fun pickPicture(from: Activity, picture: File): File {
        val picker = startedActivity(from, PictureSelectorActivity::class.java)
        // The user picks once the picker has listed the device's media (its loader ends by cancelling the pool's tasks).
        waitUntil("picker's list") { picker.findViewById<View>(com.luck.picture.lib.R.id.tv_empty).visibility == View.VISIBLE }
        val cropped = jpeg(File(picker.getExternalFilesDir("Pictures"), "IMG_CROP_${System.nanoTime()}.jpg"), 60, 60, 0x2266AA)
        val picked = LocalMedia().apply {
            path = picture.absolutePath; realPath = picture.absolutePath; mimeType = "image/jpeg"; width = 80; height = 60
            fileName = picture.name; size = picture.length()
        }
        val crop = Intent()
            .putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped))
            .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 60).putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 60)
            .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, 1f)
            .putParcelableArrayListExtra(PictureConfig.EXTRA_SELECT_LIST, arrayListOf(picked))
        shadowOf(picker).callOnActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, crop)
        waitUntil("picker result") { picker.isFinishing }
        return cropped
    }

    /** The bytes the server serves at [url] (an uploaded object). */
    fun download(url: String): ByteArray = URL(url).readBytes()
}
