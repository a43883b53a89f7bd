package com.draletor.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.draletor.app.ui.activity.MainActivity
import com.draletor.app.ui.activity.WelcomeActivity
import java.io.File
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (`mvn -B -q test -Dtest=StartApp`): the app from its launcher activity,
 * through the first-run consent and guide pages to the main screen as a user goes, against the server
 * replacement; prints the texts the main screen shows and saves it as target/screenshots/main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
class StartApp : AppTest() {

    @Test
    fun start() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil("the consent sheet") { welcome.qmuiBottomSheet?.isShowing == true }
        welcome.qmuiBottomSheet!!.findViewById<View>(R.id.agreement_agree)!!.performClick()
        val guides = (welcome.findViewById<ViewGroup>(R.id.banner_view).getChildAt(0) as ViewPager2)
        for (page in 1 until guides.adapter!!.itemCount) {
            guides.currentItem = page
            advance(500)
        }
        welcome.findViewById<View>(R.id.welcomeJoin).performClick()
        val main = startedActivity(welcome, MainActivity::class.java)
        waitUntil("the main screen's tabs and home page") {
            texts(main.window.decorView).size > 5
        }
        advance(1_000)
        waitUntil("home content", 5_000) { true }

        val root = main.window.decorView
        println("Main screen texts:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screenshots/main.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
