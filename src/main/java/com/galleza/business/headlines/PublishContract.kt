/*
 * Declares the view callbacks the publish presenter drives: loading state, headline config, point
 * results, lucky points and blocked publishing.
 */
package com.galleza.business.headlines

import com.galleza.business.headlines.bean.HeadLineResultModel

interface PublishContract {
    interface View {
        fun hideLoading()
        fun showPoint(point: Int)
        fun showHeadLine(configModel: HeadLineResultModel.HeadLineModel)
        fun showLoading()
        fun showLuckyPoint(point : Int)
        fun onPublishBlocked()
    }
}
