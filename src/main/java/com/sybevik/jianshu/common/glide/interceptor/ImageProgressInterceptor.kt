package com.sybevik.jianshu.common.glide.interceptor

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio

/**
 * Reports the download progress (0-100) of an image request to the listener registered for its URL.
 */
class ImageProgressInterceptor : Interceptor {

    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    companion object {
        private val listeners = HashMap<String, ProgressListener>()

        fun register(url: String?, listener: ProgressListener) {
            url ?: return
            synchronized(listeners) { listeners[url] = listener }
        }

        fun unregister(url: String?) {
            synchronized(listeners) { listeners.remove(url) }
        }

        private fun listenerOf(url: String): ProgressListener? = synchronized(listeners) { listeners[url] }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val body = response.body() ?: return response
        val listener = listenerOf(request.url().toString()) ?: return response
        return response.newBuilder().body(ProgressBody(body, listener)).build()
    }

    private class ProgressBody(private val body: ResponseBody, private val listener: ProgressListener) : ResponseBody() {
        private val source: BufferedSource by lazy {
            Okio.buffer(object : ForwardingSource(body.source()) {
                private var read = 0L
                private var lastProgress = -1

                override fun read(sink: Buffer, byteCount: Long): Long {
                    val n = super.read(sink, byteCount)
                    val total = body.contentLength()
                    if (n == -1L) read = total else read += n
                    if (total > 0) {
                        val progress = (read * 100 / total).toInt()
                        if (progress != lastProgress) {
                            lastProgress = progress
                            listener.onProgress(progress)
                        }
                    }
                    return n
                }
            })
        }

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun source(): BufferedSource = source
    }
}
