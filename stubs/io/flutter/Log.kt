// Stand-in for Flutter's io.flutter.Log: hands on to android.util.Log.
package io.flutter

object Log {
    fun d(tag: String, message: String) {
        android.util.Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        android.util.Log.i(tag, message)
    }
}
