package com.example.SafeHome

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import cn.jpush.android.api.JPushInterface
import com.example.SafeHome.utils.CPlayView
import com.example.SafeHome.utils.HttpUtils
import com.example.SafeHome.utils.SdkUtils
import kotlin.concurrent.thread
import org.json.JSONException
import org.json.JSONObject

class NewActivity : Activity() {

    private val TAG = "NewActivity"

    private val KEY_MSGID = "msg_id"
    private val KEY_WHICH_PUSH_SDK = "rom_type"
    private val KEY_TITLE = "n_title"
    private  val KEY_CONTENT = "n_content"
    private val KEY_EXTRAS = "n_extras"
    private var serialNo: String = ""
    val handler = Handler();
    var isConnect = true;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new)
//        在主页面打开后，收起通知栏的所有通知
        JPushInterface.clearAllNotifications(this)

        val jPushTitle = intent.extras?.getString("jPushTitle")
        if (jPushTitle != null) {
            if (jPushTitle.contains("@", true)) {
                val serialNoList = jPushTitle.split("@")
                // Keeps only the text after the last "@"; a title without "@" leaves serialNo
                // empty. For "door@ABC123" the list is ["door", "ABC123"], so serialNo becomes
                // "ABC123".
                serialNo = serialNoList[serialNoList.size - 1]
            }
            Log.d("打印转成serialNo的值:", serialNo)
        }
        initView()
        handleOpenClick()
    }

    private fun initView() {
        // After 30 seconds the screen closes unless the call was started, since starting hides the
        // connect layout.
        val timer = MyCountDownTimer(30000, 1000)
        timer.start()
        //开启视频
        findViewById<ImageView>(R.id.startLive).setOnClickListener {
            SdkUtils.isLocalDevFlag = true
            findViewById<LinearLayout>(R.id.connect).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.startLive).visibility = View.GONE
            findViewById<ImageView>(R.id.openDoor).visibility = View.VISIBLE
            thread{
                // View changes are posted to the main-thread handler because this block runs off
                // the UI thread.
                handler.post {
                    findViewById<CPlayView>(R.id.liveview_View).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.live_loading).visibility = View.VISIBLE;
                }
                // This runs on a worker thread, so a Looper is prepared before the Toast can be
                // shown; its loop runs until the Toast is gone, then quits and this thread ends.
                if (SdkUtils.loginAndGetDevList(serialNo) == "Error") {
                    Looper.prepare()
                    isConnect = false
                    Toast.makeText(this, "通话失败！", Toast.LENGTH_SHORT).show()
                    val intent = Intent(this,MainActivity::class.java).apply {
                        // CLEAR_TOP returns to the existing MainActivity instead of stacking a new
                        // one.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                    startActivity(intent)
                    finish()
                    Handler(Looper.myLooper()!!).postDelayed(Looper.myLooper()!!::quitSafely, 3500)
                    Looper.loop()
                } else {
                    handler.post {
                        findViewById<LinearLayout>(R.id.live_loading).visibility = View.GONE;
                    }
                }
            }
        }
        //停止视频
       findViewById<ImageView>(R.id.stopLive).setOnClickListener {
           SdkUtils.isLocalDevFlag = false
           timer.cancel()
           SdkUtils.stopLiveAndAudio()
           val intent = Intent(this,MainActivity::class.java).apply {
               flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
           }
           startActivity(intent)
           finish()
        }

        // 开门
        findViewById<TextView>(R.id.openDoorText).setOnClickListener {
            HttpUtils.openDoor(serialNo)
        }
        findViewById<ImageView>(R.id.openDoor).setOnClickListener {
            HttpUtils.openDoor(serialNo)
        }
    }

    private fun handleOpenClick() {
        var notificationMessage = ""

        if(intent?.data != null){
            notificationMessage = intent.data.toString()
            Log.d(TAG, notificationMessage)
        }
        if(intent?.extras?.getString("JMessageExtra") != null){
            // The JMessageExtra extra wins over intent data when both are present.
            notificationMessage = this.intent.extras?.getString("JMessageExtra").toString()
            Log.d(TAG, notificationMessage)
        }
        try {
            // An empty or non-JSON message throws JSONException, which is caught below, leaving
            // serialNo unchanged from onCreate.
            val notificationJson = JSONObject(notificationMessage)
            val msg_id = notificationJson.optString(KEY_MSGID)
            val title = notificationJson.optString(KEY_TITLE)
            val content = notificationJson.optString(KEY_CONTENT)
            val extras = notificationJson.optString(KEY_EXTRAS)

            // optString never returns null, so this check always passes; a missing key gives an
            // empty title.
            if (title != null) {
                Log.d(TAG, title)
                // Same last-segment rule as onCreate; this runs after it, so a notification title
                // with "@" overrides the jPushTitle value.
                if (title.contains("@", true)) {
                    val serialNoList = title.split("@")
                    serialNo = serialNoList[serialNoList.size - 1]
                }
                Log.d(TAG, serialNo)
            }
        } catch (e: JSONException) {
            Log.w(TAG, "parse notification error")
        }
    }
    //不允许返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consuming the back key keeps the user on this screen until they stop the call or the
        // timeout fires.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true
        return  super.onKeyDown(keyCode, event)
    }

    private inner class MyCountDownTimer(millisInFuture:Long,countDownInterval:Long):CountDownTimer(millisInFuture,countDownInterval){
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            cancel()
            // The connect layout becomes INVISIBLE only when the start button is tapped, which
            // serves as the sign that the call was answered.
            if (findViewById<LinearLayout>(R.id.connect).visibility != View.INVISIBLE) {
                val intent = Intent(this@NewActivity,MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                startActivity(intent)
                finish()
            }
        }
    }


}
