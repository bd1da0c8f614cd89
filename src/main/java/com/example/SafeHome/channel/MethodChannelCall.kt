package com.example.SafeHome.channel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.example.SafeHome.MainActivity
import com.example.SafeHome.NewActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import unnamed.GetSmartCenter

class MethodChannelCall(messenger: BinaryMessenger, activity: MainActivity) :
    MethodChannel.MethodCallHandler {

    private val channel = MethodChannel(
        messenger,
        "com.example.SafeHome.Call")

    private val activity: Activity
    /**
     * The same sequence value is passed for both setting and deleting the alias.
     */
    private val sequence = 1

    init {
        channel.setMethodCallHandler(this@MethodChannelCall)
        this.activity = activity

    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {

        if (call.method == "setAnotherName") {
            val phone = call.argument<Any>("phone")
            // The phone argument is turned into a string template, so a missing argument sets the
            // alias to "null".
            JPushInterface.setAlias(this.activity, sequence, "$phone");
            result.success("设置别名成功");
            Log.d("设置别名成功: ", "true")
        } else if (call.method == "deleteAnotherName") {
            JPushInterface.deleteAlias(this.activity, sequence);
            result.success("删除别名成功")
        } else if (call.method == "getUDP") {
          result.success(
            mapOf("receive" to GetSmartCenter.getUdp("${call.argument<Any>("ip")}")));
        } else if (call.method == "jumpToNative") {
            //调用页面跳转
          val id = "${call.argument<Any>("id")}"

          val intent = Intent(this.activity,NewActivity::class.java)
          var bundle =Bundle()
          bundle.putString("jPushTitle", id)
          intent.putExtras(bundle);
          intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
          this.activity.startActivity(intent);
          result.success(null)
        } else {
            result.notImplemented()
        }
    }
}
