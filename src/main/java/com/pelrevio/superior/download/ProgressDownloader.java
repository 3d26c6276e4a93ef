/*
 * Downloads a URL into a local file starting at a given byte offset, so a stopped download can
 * resume, and wraps each response body in ProgressResponseBody to feed a ProgressListener.
 * download builds a ranged request and enqueues it. OkHttp then hands the response to save on a
 * worker thread, and save copies the body into a mapped region of the file. report posts success
 * or failure to the listener on the main thread. pause cancels the call in flight, which ends in a
 * failed report.
 */
package com.pelrevio.superior.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @description: 下载器
 */


public class ProgressDownloader {

    /**
     * Bound to the main looper, so report delivers listener callbacks on the UI thread whatever
     * thread calls it.
     */
    private Handler mHandler;
    public static final String TAG = "ProgressDownloader";

    private String url;

    private File destination;

    private ProgressResponseBody.ProgressListener progressListener;

    /**
     * Holds only the latest call, because download replaces it, so pause cancels only that one.
     */
    private Call call;

    private OkHttpClient client;

    public ProgressDownloader(String url, File destination, ProgressResponseBody.ProgressListener progressListener) {
        this.url = url;
        this.destination = destination;
        this.progressListener = progressListener;
        client = getProgressClient();//这个方法是获取下载进度的下载器
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 创建从指定位置开始下载的请求
     */
    private Call newCall(long startPoint) {
        // Asks for the bytes from startPoint to the end of the resource; for example, startPoint
        // 1024 sends "bytes=1024-".
        Request request = new Request.Builder()
                .url(url)
                .header("RANGE", "bytes=" + startPoint + "-")//断点续传要用到的，指示下载的区间
                .build();
        return client.newCall(request);
    }

    /**
     * 带进度的OKhttpClient
     */
    public OkHttpClient getProgressClient() {
        //拦截器
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // As a network interceptor, it wraps the raw server body, so progress counts the
                // bytes as save reads them.
                Response originalResponse = chain.proceed(chain.request());
                //包装响应体并返回
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        };

        return new OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor)
                .build();
    }

    /**
     * 开始下载
     *
     * @param startsPoint 断点续传位置
     */
    public void download(final long startsPoint) {
        call = newCall(startsPoint);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                report(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, which keeps save's file writes off the main
                // thread.
                save(response, startsPoint);
            }
        });
    }

    /**
     * 暂停下载
     */
    public void pause() {
        if (call != null) {
            call.cancel();
        }
    }


    /**
     * 保存文件
     */
    private void save(Response response, long startsPoint) throws IOException {

        ResponseBody body = response.body();
        InputStream in = body.byteStream();


        // Can be -1 when the length is unknown, and then map throws; the exception is caught
        // below and the download is reported as failed.
        long length = body.contentLength();
        Log.e("length",length+"");
        FileChannel channelOut = null;
        RandomAccessFile randomAccessFile = null;
        boolean saved = false;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            randomAccessFile = new RandomAccessFile(destination, "rwd");
            // The channel is mapped over exactly length bytes starting at startsPoint, and the
            // file grows if needed; resuming at 1000 with 500 bytes left maps bytes 1000 to 1499.
            channelOut = randomAccessFile.getChannel();
            //内存映像文件
            MappedByteBuffer mappedBuffer = channelOut.map(FileChannel.MapMode.READ_WRITE, startsPoint, length);
            byte[] buffer = new byte[1024];
            int len;
            // read may return fewer than 1024 bytes, so only len bytes are put into the mapped
            // buffer.
            while ((len = in.read(buffer)) != -1) {
                // Throws BufferOverflowException if the body is longer than length.
                mappedBuffer.put(buffer, 0, len);
            }
            // Set only after the body is fully read, so any exception leaves it false.
            saved = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
                if (channelOut != null) {
                    channelOut.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reports whether the whole body was saved, also when closing failed.
            report(saved);
        }
    }

    /**
     * 在主线程告知下载是否成功
     */
    private void report(final boolean success) {
        // With a null listener, nothing is posted.
        if (progressListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.updateDownLoadState(success);
                }
            });
        }
    }

}
