package com.welvodor.overseas.ad.impl.bradsdk.report.core.face

/**
 * Described: 各渠道feed流广告上报类
 */
interface IFeedReport : IEventReport, IFeedVideoEventReport, IFeedDownloadEventReport {

}
