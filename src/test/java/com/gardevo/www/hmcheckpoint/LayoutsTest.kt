package com.gardevo.www.hmcheckpoint

import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every layout of the app inflates with the app's theme, the library and stand-in views included. */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    @Test
    fun everyLayoutInflates() {
        // surefire runs in build/app
        val names = File("../../src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }
        assertTrue(names.size > 40)
        for (name in names) {
            val id = R.layout::class.java.getField(name).getInt(null)
            // one activity each: two layouts hold the map fragment under the same id
            val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
            controller.get().setTheme(R.style.AppTheme)
            val activity = controller.setup().get()
            activity.layoutInflater.inflate(id, FrameLayout(activity), false)
        }
    }
}
