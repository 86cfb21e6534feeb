package com.app.model.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import io.progress.ProgressHelper;
import io.progress.ProgressListener;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Writes a download (HTTPCaller.downloadFile) into a file, reporting progress through onProgress.
 * With isAppend the request asks only for the bytes after those already in the file and, when the
 * server answers 206, adds to the file; any other success rewrites it. Callbacks run on the
 * OkHttp thread.
 */
public abstract class DownloadFileHandler extends HttpResponseHandler {

    public boolean isAppend = false;

    private final File file;
    private boolean append;

    public DownloadFileHandler(File file, boolean isAppend) {
        super(true);
        this.file = file;
        this.isAppend = isAppend;
    }

    /**
     * Bytes already on disk.
     */
    public long getFileLength() {
        return file.exists() ? file.length() : 0;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        append = isAppend && response.code() == 206;
        final long offset = append ? getFileLength() : 0;
        // progress counts the whole file, the bytes already there included
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                long current = offset + numBytes;
                long total = totalBytes < 0 ? -1 : offset + totalBytes;
                onProgress(current, total, total > 0 ? current * 100f / total : -1f, speed);
            }
        };
        super.onResponse(call, response.newBuilder()
                .body(ProgressHelper.withProgress(response.body(), listener)).build());
    }

    /**
     * In stream mode a 200 arrives here with no body before onStream; the file is written there.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
    }

    @Override
    public void onStream(int statusCode, InputStream is) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            onFailure(-1, String.valueOf(e.getMessage()).getBytes());
            return;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        onFinish(file);
    }

    /**
     * The whole file is on disk.
     */
    public abstract void onFinish(File file);
}
