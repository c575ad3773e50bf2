package com.torbedor.app.net.api

import java.io.File

/**
 * 文件下载回调，含进度与成功/失败。
 */
interface DownloadCallback {
    /** 下载成功。 */
    fun onSuccess(file: File)

    /** 下载失败。 */
    fun onFailure(isCanceled: Boolean, exception: HttpException)

    /** 下载进度，[curPos] 已下载字节数，[total] 总字节数。 */
    fun onProgress(curPos: Long, total: Long)

    /**
     * 配置请求构建器，默认不做任何修改。
     */
    fun configure(builder: RequestBuilder) {}
}
