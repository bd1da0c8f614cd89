package com.example.SafeHome

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command, not a test: starts the manifest's launcher under Robolectric and plays
 * the Flutter UI's part, sending on com.example.SafeHome.Call the call named by -Dcall with -Dphone,
 * -Dip and -Did as its arguments; prints the reply and any activity that the call started.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Only the properties given become arguments, so an absent one reads as null rather than
        // as the text "null".
        val arguments = listOf("phone", "ip", "id").filter { System.getProperty(it) != null }.associateWith { System.getProperty(it) }
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send("com.example.SafeHome.Call",
            MethodCall(System.getProperty("call"), arguments), object : MethodChannel.Result {
                override fun success(result: Any?) = println("reply: $result")
                override fun notImplemented() = println("not implemented")
            })
        // Null when the call started no activity, so nothing is printed.
        shadowOf(activity).nextStartedActivity?.let { println("started: ${it.component!!.className} ${it.extras}") }
    }
}
