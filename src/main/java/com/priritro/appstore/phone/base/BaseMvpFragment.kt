/*
 * Base for pages backed by a presenter: the layout is inflated, then, once the view exists, a
 * fresh presenter is created with this page as its view, and initView and initBeforeData run in
 * that order. The presenter's view is cleared when the page's view is destroyed.
 */
package com.priritro.appstore.phone.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.priritro.appstore.phone.callback.IView

/**
 * A page: inflates setMainLayout(), then, once the view exists, attaches the presenter and calls
 * initView() and initBeforeData().
 */
abstract class BaseMvpFragment<V : IView<*>, P : BasePresenter<V>> : Fragment() {
    var mActivity: Activity? = null
    var presenter: P? = null

    abstract fun setMainLayout(): Int

    abstract fun initView()

    abstract fun initBeforeData()

    abstract fun createPresenter(): P

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host context that is not an Activity throws here.
        mActivity = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(setMainLayout(), container, false)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The unchecked cast needs each subclass to implement V itself; the presenter already has
        // its view when initView runs.
        presenter = createPresenter().also { it.view = this as V }
        initView()
        initBeforeData()
    }

    override fun onDestroyView() {
        // Answers that arrive after this find a null view and are dropped.
        presenter?.view = null
        super.onDestroyView()
    }

    fun loadImage(imageView: ImageView?, url: String?) {
        // A null view is skipped.
        if (imageView != null) Glide.with(this).load(url).into(imageView)
    }

    fun loadImage(imageView: ImageView?, resId: Int) {
        if (imageView != null) Glide.with(this).load(resId).into(imageView)
    }

    fun showToast(msg: String) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show()
    }
}
