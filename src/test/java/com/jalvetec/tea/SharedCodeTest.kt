/*
 * Runs the app's shared utilities and base screens under Robolectric and checks what each one
 * produces, through the views, the files it writes and the answers of the server from TeaTest.
 * Each test builds a real activity from an intent, or calls a utility directly. Where a network
 * thread or a download answers later, the test uses waitUntil to run the main looper until the
 * result arrives. Screens that need a user first get a token from loggedIn.
 */
package com.jalvetec.tea

import android.Manifest
import android.content.Intent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.jalvetec.lib.base.BaseApplication
import com.jalvetec.lib.network.HttpClient
import com.jalvetec.tea.base.PhotoActivity
import com.jalvetec.tea.base.WebUrlActivity
import com.jalvetec.tea.ui.find.PictureInfoActivity
import com.jalvetec.tea.ui.home.WebActivity
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.DeviceDownLoad
import com.jalvetec.tea.utils.StorageManager
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The shared code (utils, base screens, adapters, network) on the jobs that reach it. */
class SharedCodeTest : TeaTest() {
    /**
     * A getter rather than a stored value, so each read asks Robolectric for the application of
     * the test that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun webPagesAskBeforeGivingTheLocationAndLoadNoPlainHttpIntoSecurePages() {
        loggedIn("13800002301")
        val garden = Robolectric.buildActivity(WebUrlActivity::class.java, Intent(app, WebUrlActivity::class.java)
            .putExtra("common_key", "Tea garden").putExtra("common_info", "https://dev.app.example/dist/#/")).setup().get()
        val web = garden.findViewById<WebView>(R.id.web_url)
        // With mixed content never allowed, an https page cannot pull in http subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        val answers = mutableListOf<Boolean>()
        // Calls the chrome client's geolocation prompt directly and records the allow flag of each
        // answer in the callback.
        shadowOf(web).webChromeClient.onGeolocationPermissionsShowPrompt("https://dev.app.example") { _, allow, _ -> answers.add(allow) }
        // No answer yet means the screen must ask the user first instead of granting the location
        // at once.
        assertTrue(answers.isEmpty())
        // Confirming the latest dialog must answer exactly once, with true.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_common_confirm).performClick()
        assertEquals(listOf(true), answers)

        val article = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java)
            .putExtra("title", "Green tea").putExtra("data", "<p>Tea</p>")).setup().get()
        // The second web screen, built from inline HTML, must keep the same mixed-content rule.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, article.findViewById<WebView>(R.id.webView).settings.mixedContentMode)
    }

    @Test
    fun aDownloadSavesTheFileOnlyWhenTheServerHasIt() {
        val results = mutableListOf<String>()
        val done = object : DeviceDownLoad {
            override fun downLoadSuccess() { results.add("success") }
            override fun downLoadFail() { results.add("fail") }
        }
        // The server has the first file and lacks the second, so one call must report success and
        // the other failure.
        CommonUtils.downloadFile(server.url() + "files/fw/tea-fw-1.0.9.bin", done)
        // Waiting for each result before the next call keeps the list in call order, so it can be
        // compared with success then fail.
        waitUntil { results.size == 1 }
        CommonUtils.downloadFile(server.url() + "files/fw/tea-fw-0.0.1.bin", done)
        waitUntil { results.size == 2 }
        assertEquals(listOf("success", "fail"), results)
        // The saved file must exist under the document path and hold bytes; the failed one must
        // leave no file behind.
        assertTrue(File(StorageManager.getDocPath(), "tea-fw-1.0.9.bin").length() > 0)
        assertFalse(File(StorageManager.getDocPath(), "tea-fw-0.0.1.bin").exists())
    }

    @Test
    fun theAppsClientPassesOnAnAnswerThatIsNotJson() {
        // Takes the OkHttp client behind the app's Retrofit instance, so the request passes
        // through whatever the app configured on it.
        val client = HttpClient.retrofit.callFactory() as OkHttpClient
        // A PNG body is not JSON, yet the client must hand it back with status 200 and its bytes
        // intact; `use` closes the response.
        client.newCall(Request.Builder().url(server.url() + "files/poster/1.png").build()).execute().use {
            assertEquals(200, it.code)
            assertTrue(it.body!!.bytes().isNotEmpty())
        }
    }

    @Test
    fun aPictureScreenWithoutPicturesShowsNoPage() {
        val photo = Robolectric.buildActivity(PhotoActivity::class.java, Intent(app, PhotoActivity::class.java)).setup().get()
        // Started without extras, the pager must still have an adapter (`!!` fails otherwise) and
        // it must have no pages.
        assertEquals(0, photo.findViewById<ViewPager>(R.id.info_photo_vp).adapter!!.count)
    }

    @Test
    fun aPosterSavedTwiceKeepsTheViewsPicture() {
        loggedIn("13800002302")
        // Granting storage access up front means the save is not held back by a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val info = Robolectric.buildActivity(PictureInfoActivity::class.java, Intent(app, PictureInfoActivity::class.java)
            .putExtra("common_info", server.url() + "files/poster/2.png")).setup().get()
        val picture = info.findViewById<ImageView>(R.id.img_picture_info)
        repeat(2) {
            info.findViewById<View>(R.id.tv_share_download).performClick()
            waitUntil { toast() == "图片保存成功" }
            // A view with no drawing cache passes; only a cached bitmap that the save recycled
            // fails the check.
            assertFalse(picture.drawingCache?.isRecycled == true)
        }
    }

    @Test
    fun aRangeFieldKeepsTheCursorAtTheEndWhileTheNumberIsInRange() {
        val field = EditText(app)
        // Range 80 to 300; the partial inputs "1" and "12" lie below the minimum, yet they must be
        // kept while typing.
        CommonUtils.setRegion(field, 80, 300)
        listOf("1", "2", "0").forEach { field.text.insert(field.selectionEnd, it) }
        // After typing 1, 2, 0 the text is "120", which is inside the range, and the cursor must
        // sit at its end, 3.
        assertEquals("120" to 3, field.text.toString() to field.selectionEnd)
        field.text.insert(field.selectionEnd, "0")
        // Typing one more 0 gives 1200, which is over 300, so the field must end up holding the
        // maximum, "300".
        assertEquals("300", field.text.toString())
    }

    @Test
    fun aClosedScreenIsNoLongerKeptByTheApplication() {
        val screen = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java).putExtra("data", "")).setup()
        // Reads the private list by reflection and keeps the reference, so later changes to that
        // same list are visible through `kept`.
        val kept = BaseApplication::class.java.getDeclaredField("activityList").apply { isAccessible = true }.get(BaseApplication.INSTANCE) as List<*>
        assertTrue(kept.contains(screen.get()))
        // Taking the screen through its full shutdown must remove it from the application's list.
        screen.pause().stop().destroy()
        assertFalse(kept.contains(screen.get()))
    }
}
