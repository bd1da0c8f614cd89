package com.example.SafeHome

import android.content.Intent
import android.view.View
import com.example.SafeHome.utils.HttpUtils
import cn.jpush.android.api.JPushInterface
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import unnamed.GetSmartCenter

/** The method channel calls, sent as the Flutter UI sends them to the MainActivity that the launcher starts. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    /**
     * JUnit makes a new instance of the class for each test, so these fields give every test its
     * own freshly set up activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

    private fun call(method: String, vararg arguments: Pair<String, Any?>): Any? {
        var reply: Any? = null
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send("com.example.SafeHome.Call",
            MethodCall(method, mapOf(*arguments)), object : MethodChannel.Result {
                override fun success(result: Any?) { reply = result }
                override fun notImplemented() {}
            })
        // Only a reply given before send returns is seen, because the handler runs inside send; a
        // later reply or notImplemented leaves null.
        return reply
    }

    @Test
    fun setAnotherNameSetsThePushAliasFromTheLauncherStart() {
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        assertEquals("设置别名成功", call("setAnotherName", "phone" to "13800000000"))
        assertEquals("13800000000", JPushInterface.alias)
    }

    @Test
    fun deleteAnotherNameRemovesThePushAlias() {
        call("setAnotherName", "phone" to "13800000000")
        assertEquals("删除别名成功", call("deleteAnotherName"))
        assertNull(JPushInterface.alias)
    }

    @Test
    fun getUdpCollectsTheSmartCenterRepliesThenStopsSearching() {
        // The center answers the first two searches, then goes quiet.
        val replies = mutableListOf("center=192.0.2.7", "center=192.0.2.7\n")
        // The search has to reach port 12345 on the ip argument, because this socket is the only
        // one that answers.
        val responder = DatagramSocket(12345, InetAddress.getByName("127.0.0.1"))
        thread {
            val packet = DatagramPacket(ByteArray(1024), 1024)
            while (!responder.isClosed) {
                runCatching { responder.receive(packet) }.onFailure { return@thread }
                if (String(packet.data, 0, packet.length) == "Z-SEARCH * \r\n" && replies.isNotEmpty()) {
                    val line = replies.removeAt(0)
                    responder.send(DatagramPacket(line.toByteArray(), line.length, packet.socketAddress))
                }
            }
        }
        val crashes = mutableListOf<Throwable>() // an uncaught exception ends an Android app
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Failures on background threads would not fail the test by themselves, so they are
        // gathered here and checked after the old handler is put back.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        val received = (call("getUDP", "ip" to "127.0.0.1") as Map<*, *>)["receive"] as String
        responder.close()
        assertEquals("/127.0.0.1center=192.0.2.7/127.0.0.1center=192.0.2.7\n", received)
        val searching = { Thread.getAllStackTraces().values.any { it.any { f -> f.className.startsWith(GetSmartCenter::class.java.name) } } }
        // Allows up to 20 × 100 ms, about 2 s, for every thread with a GetSmartCenter frame to end
        // after the replies stop.
        repeat(20) { if (searching()) Thread.sleep(100) }
        assertFalse("the search thread still waits for a reply", searching())
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun jumpToNativeOpensTheIntercomScreenWithTheSerialAfterTheLastAt() {
        // The serial is the part after the last @, so door@A@SN42 posts serialNo=SN42, while the
        // full title is passed on as jPushTitle.
        call("jumpToNative", "id" to "door@A@SN42")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(NewActivity::class.java.name, started.component!!.className)
        assertEquals("door@A@SN42", started.getStringExtra("jPushTitle"))
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags)

        val server = MockWebServer().apply {
            start(InetAddress.getByName("127.0.0.1"), URI(HttpUtils.baseHttpUrl).port)
        }
        // The second round reuses the started intent with the title door, which has no @ and so
        // posts an empty serial.
        for ((intent, form) in listOf(started to "serialNo=SN42", Intent(started).putExtra("jPushTitle", "door") to "serialNo=")) {
            Robolectric.buildActivity(NewActivity::class.java, intent).setup().get()
                .findViewById<View>(R.id.openDoorText).performClick()
            assertEquals(form, server.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8())
        }
        server.shutdown()
    }
}
