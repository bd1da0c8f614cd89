/*
 * Hosts the Flutter app, inheriting all activity behaviour from FlutterActivity unchanged.
 */
package com.example.pingan_safe_client

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {
}
