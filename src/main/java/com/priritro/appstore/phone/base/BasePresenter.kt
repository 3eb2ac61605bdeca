/*
 * Each request is built from serverUrl plus a path and query pairs, run on OkHttp's threads and
 * parsed by Gson into the given type. Success and failure are both posted through a main-looper
 * Handler, so page callbacks run on the main thread. initView must run after view is set and
 * before any request.
 */
package com.priritro.appstore.phone.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.priritro.appstore.phone.R
import com.priritro.appstore.phone.callback.IView
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type

/**
 * Holds the page (a fragment or an activity) and makes the HTTP calls for it: off the main thread,
 * the answer parsed with Gson and handed to the page on the main thread.
 */
abstract class BasePresenter<V : IView<*>> {
    var view: V? = null
    private var serverUrl: HttpUrl? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Prepares the requests: the server's address is the server_url setting. */
    open fun initView() {
        // An activity is its own Context; anything else is cast to Fragment, so a null view
        // throws.
        val context = view as? Context ?: (view as Fragment).requireContext()
        serverUrl = context.getString(R.string.server_url).toHttpUrl()
    }

    /** GETs path with params as its query; the parsed bean goes to deliver, a failure to onError. */
    protected fun <B> request(path: String, type: Type, vararg params: Pair<String, String?>, deliver: (V, B) -> Unit) {
        // Throws if initView has not run; addPathSegments splits on slashes, so "home/config" adds
        // two segments.
        val url = serverUrl!!.newBuilder().addPathSegments(path)
        params.forEach { url.addQueryParameter(it.first, it.second) }
        client.newCall(Request.Builder().url(url.build()).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { view?.onError(e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val bean: B = response.use {
                        // A non-2xx status reaches onError as, for example, "java.io.IOException:
                        // HTTP 404".
                        if (!it.isSuccessful) throw IOException("HTTP " + it.code)
                        gson.fromJson(it.body!!.string(), type)
                    }
                    // view is read again on the main thread, so a page detached in the meantime
                    // gets nothing.
                    mainHandler.post { view?.let { deliver(it, bean) } }
                } catch (e: Exception) {
                    mainHandler.post { view?.onError(e.toString()) }
                }
            }
        })
    }

    companion object {
        private val client = OkHttpClient()
        private val gson = Gson()
    }
}
