/*
 * Opens NewActivity under Robolectric as a notification or jumpToNative would, taps its views, and
 * checks the door-open POST, the answer and hang-up flow through the NetDEV SDK classes, the 30 s
 * ring timeout and the back key. A MockWebServer bound to the port of HttpUtils.baseHttpUrl
 * receives the door requests and is shut down after each test. Results that background threads
 * post to the main thread are awaited with idleUntil, which runs the main looper's tasks itself.
 */
package com.example.SafeHome

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.example.SafeHome.utils.AudioRecordManager
import com.example.SafeHome.utils.HttpUtils
import com.example.SafeHome.utils.SdkUtils
import com.sdk.NetDEVSDK
import java.net.InetAddress
import java.net.URI
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The intercom screen as a notification or jumpToNative opens it, and a person's taps on it. */
@RunWith(RobolectricTestRunner::class)
class NewActivityTest {
    /**
     * Started as each test instance is made, so every test has its own server on the same port,
     * and stopServer frees the port again.
     */
    private val server = MockWebServer().apply {
        start(InetAddress.getByName("127.0.0.1"), URI(HttpUtils.baseHttpUrl).port)
    }

    @After
    fun stopServer() = server.shutdown()

    private fun open(jPushTitle: String, configure: Intent.() -> Unit = {}): NewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), NewActivity::class.java)
            .putExtra("jPushTitle", jPushTitle).apply(configure)
        return Robolectric.buildActivity(NewActivity::class.java, intent).setup().get()
    }

    /** Taps openDoorText and gives the form that reached the door server. */
    private fun doorForm(activity: NewActivity): String {
        activity.findViewById<View>(R.id.openDoorText).performClick()
        return server.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8()
    }

    /** Runs the main thread's tasks one at a time until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(200) {
            // With nothing queued it sleeps 50 ms to give background threads time to post;
            // otherwise it runs one task. done is checked after each round, and 200 rounds allow
            // at most 10 s of sleeping.
            if (looper.isIdle) Thread.sleep(50) else looper.runOneTask()
            if (done()) return
        }
        throw AssertionError("timed out")
    }

    private fun assertBackToMain(activity: NewActivity) {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags)
        assertTrue(activity.isFinishing)
    }

    private fun answerFails(activity: NewActivity) {
        activity.findViewById<View>(R.id.startLive).performClick()
        idleUntil { activity.isFinishing }
        assertEquals("通话失败！", ShadowToast.getTextOfLatestToast())
        assertBackToMain(activity)
    }

    @Test
    fun notificationTitleGivesTheSerial() {
        // n_title in the notification JSON overrides jPushTitle: door@SN123 gives SN123 from
        // either the JMessageExtra extra or the intent data, while text that is not JSON falls
        // back to door@SN1 and logs parse notification error.
        val json = """{"msg_id":"1","n_title":"door@SN123","n_content":"visitor"}"""
        assertEquals("serialNo=SN123", doorForm(open("door@SN1") { putExtra("JMessageExtra", json) }))
        assertEquals("serialNo=SN123", doorForm(open("door@SN1") { data = Uri.parse(json) }))
        assertEquals("serialNo=SN1", doorForm(open("door@SN1") { putExtra("JMessageExtra", "not json") }))
        assertTrue(ShadowLog.getLogsForTag("NewActivity").any { it.msg == "parse notification error" })
    }

    @Test
    fun openDoorPostsTheSerialToTheDoorServer() {
        val activity = open("door@SN123")
        activity.findViewById<View>(R.id.openDoor).performClick()
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        assertEquals("/api/ys/community/door/remote/open", request.path)
        assertEquals("serialNo=SN123", request.body.readUtf8())
    }

    @Test
    fun answerStartsVideoAndTalkThenHangUpStopsThem() {
        // Each read blocks 20 ms and reports a full buffer, so the recorder keeps handing voice to
        // the talk at a steady pace with no real microphone.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(20)
                return size
            }
        })
        val activity = open("door@SN123")
        val loading = activity.findViewById<View>(R.id.live_loading)
        activity.findViewById<View>(R.id.startLive).performClick()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.connect).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.openDoor).visibility)
        // The loading view is shown once connecting starts and hidden when the stream is up, and
        // the live view must already be visible in between.
        idleUntil { loading.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.liveview_View).visibility)
        idleUntil { loading.visibility == View.GONE }
        val voiceBytes = NetDEVSDK.voiceBytes
        // voiceBytes keeps counting across tests, so growth past the value read here shows that
        // voice from this call reached the open talk.
        idleUntil { NetDEVSDK.voiceBytes > voiceBytes }
        assertTrue(NetDEVSDK.openHandles.values.map { it.first }.containsAll(listOf("voice", "play")))

        // Answering must cancel the ring timeout, so 30 s of looper time, enough to end an
        // unanswered ring, leaves the screen open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.stopLive).performClick()
        assertFalse(NetDEVSDK.openHandles.values.any { it.first == "voice" || it.first == "play" })
        assertBackToMain(activity)
        // The next ring is for a serial that the cloud doesn't list: this call's device is not reused.
        answerFails(open("door@SN999"))
    }

    @Test
    fun answerForAnOfflineDeviceOrATitleWithNoSerialFailsTheCall() {
        answerFails(open("door@SN404"))
        // A title with no @ carries no serial, so answering fails the same way as it does for an
        // offline device.
        answerFails(open("door"))
    }

    @Test
    fun hangUpWhileConnectingLeavesNothingRunning() {
        open("door@SN123").findViewById<View>(R.id.stopLive).performClick()
        // Finishing the answer's login after the hang-up must open no voice talk or live play, and
        // every recording thread must then end.
        SdkUtils.loginAndGetDevList("SN123") // the answer's connection, finishing after the hang-up
        assertFalse(NetDEVSDK.openHandles.values.any { it.first == "voice" || it.first == "play" })
        idleUntil { Thread.getAllStackTraces().values.none { it.any { f -> f.className.startsWith(AudioRecordManager::class.java.name) } } }
    }

    @Test
    fun unansweredRingTimesOut() {
        val activity = open("door@SN123")
        // 29 s of looper time leaves the ring open; one more second reaches the 30 s limit and
        // goes back to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertBackToMain(activity)
    }

    @Test
    fun backKeyIsConsumed() {
        val activity = open("door@SN123")
        // onKeyDown returns true for back, which consumes the key, and the screen does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(activity.isFinishing)
    }
}
