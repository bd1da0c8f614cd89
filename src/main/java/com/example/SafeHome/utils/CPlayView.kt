package com.example.SafeHome.utils

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

/**
 * The view that live video is shown in; the device SDK renders into its surface.
 */
class CPlayView(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs)
