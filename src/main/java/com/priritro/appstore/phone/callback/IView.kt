/*
 * Callbacks a presenter makes to its page; only the start and error callbacks must be implemented,
 * and the rest do nothing by default.
 */
package com.priritro.appstore.phone.callback

/**
 * What a presenter reports to its page. The methods with a body are overridden by one page only.
 */
interface IView<T> {
    fun onLoadContributorStart()

    fun onLoadContribtorComplete() {}

    fun onLoadContribtorComplete(result: T?) {}

    fun onNetWork() {}

    fun onNetWork(any: T?) {}

    fun onError(error: String?)
}
