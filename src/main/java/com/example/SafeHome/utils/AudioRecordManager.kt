/*
 * Keeps one shared recorder. startRecording builds an AudioRecord with the minimum buffer size,
 * sets the volatile flag and starts a thread that reads and hands each non-empty chunk to the
 * listener. stopRecording clears the flag so the loop ends after its current read, then stops and
 * releases the recorder, so the calls must come in start, stop order.
 */
package com.example.SafeHome.utils

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlin.concurrent.thread

/**
 * Records 8000 Hz mono 16-bit PCM from the microphone and hands each buffer read to a listener.
 */
class AudioRecordManager private constructor() {

    interface OnAudioRecordListener {
        fun onVoiceRecord(data: ByteArray, size: Int)
    }

    private var audioRecord: AudioRecord? = null
    @Volatile private var isRecording = false

    fun startRecording(listener: OnAudioRecordListener) {
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize)
        audioRecord = record
        isRecording = true
        record.startRecording()
        thread {
            val buffer = ByteArray(bufferSize)
            while (isRecording) {
                val size = record.read(buffer, 0, bufferSize)
                // The next read refills this same buffer, so a listener that keeps the bytes must
                // copy the first size of them before returning.
                if (size > 0) listener.onVoiceRecord(buffer, size)
            }
        }
    }

    fun stopRecording() {
        isRecording = false
        audioRecord?.stop()
        audioRecord?.release()
        audioRecord = null
    }

    companion object {
        private const val SAMPLE_RATE = 8000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private val instance = AudioRecordManager()

        fun getInstance(): AudioRecordManager = instance
    }
}
