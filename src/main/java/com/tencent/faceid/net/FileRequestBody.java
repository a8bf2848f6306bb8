/*
 * Streams a file into an OkHttp request body, reporting its size from the file length and copying
 * it chunk by chunk into the sink while logging upload progress in percent.
 */
package com.tencent.faceid.net;

import com.tencent.faceid.log.AAILogger;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求文件的RequestBody类
 */
public class FileRequestBody extends RequestBody {

    private final Logger logger = LoggerFactory.getLogger(FileRequestBody.class);

    private final File file;
    private final String contentType;

    /**
     * 构造方法
     *
     * @param file       上传文件
     * @param contentType 文件类型
     */
    public FileRequestBody(File file, String contentType) {
        this.file = file;
        this.contentType = contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(this.contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        source = Okio.source(file);

        // totalRead counts the bytes still to copy, starting at the full length; an empty file
        // skips the loop, so the percentage division never sees a zero length.
        long fileLength = file.length();
        long totalRead = fileLength;
        int hasRead = 0;

        while (totalRead > 0) {
            final long read = source.read(sink.buffer(), totalRead);
            if (read != -1) {
                totalRead -= read;

                // Percent done, floored; e.g. 230 of 1000 bytes gives 23. hasRead is a threshold
                // raised by 5 after each log, so a log fires once progress reaches it: 23 ≥ 0 logs
                // and raises it to 5, then a later 40 ≥ 5 logs again.
                int progress = (int) Math.floor(100 * ((double) (fileLength - totalRead) / fileLength));
                if (progress >= hasRead) {
                    hasRead += 5;
                    AAILogger.info(logger, "has write " + progress + "%");
                }

            }
        }

        AAILogger.info(logger, "file finished.");

        if (source != null) {
            source.close();
        }
    }

}
