/*
 * Wraps an OkHttp response body so that reading it reports download progress to a listener. The
 * constructor reports the total length at once. The first source() call wraps the inner source in
 * a counting ForwardingSource and caches the buffered result, so every later read goes through the
 * same counter. Each read passes the running byte total and whether the end of the stream was
 * reached.
 */
package com.pelrevio.superior.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * @description: 带下载进度的响应体
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        //得到文件总长度
        void onPreExecute(long contentLength);

        //已读字节数, 是否读完
        void updateProgress(long totalBytes, boolean done);

        //下载结束
        void updateDownLoadState(boolean success);
    }

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
        if (progressListener != null) {
            // contentLength() is -1 when the length is unknown, and the listener gets that value
            // unchanged.
            progressListener.onPreExecute(contentLength());
        }
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The cache matters: wrapping a second time would start a new counter at zero and drop
        // bytes already buffered.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    // 包一层, 每次读的时候累计已读字节数
    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // At end of stream, read returns -1, which must not be added. For example, reads
                // of 8192, 8192, 100 and then -1 report 8192, 16384, 16484, and finally 16484 with
                // done true.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (progressListener != null) {
                    progressListener.updateProgress(totalBytesRead, bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
