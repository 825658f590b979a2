/*
 * Fetches HTTP content through a WebSession and returns it as bytes, text, JSON or a saved file.
 * Each URL method builds a GET and sends it through execute. That method delegates to the session
 * and, when the entity declares gzip encoding, swaps in an entity holding the decompressed bytes
 * and removes the header, so every reader downstream sees plain bytes. The byte readers drain the
 * entity through readStreamBytes and then release it. The session's request method asserts that it
 * runs on the thread of the session's current task, so these calls belong inside onSessionTry.
 */
package com.yk.heplus.web.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

/**
 * <code>WebService</code><br>
 * 直接暴露给使用者的网络操作类（可直接使用的网络操作类）。
 * 在使用过程中不用考虑一些底层问题，如：gzip的解压缩、io流的关闭等等
 */
public class WebService {

    protected static final String TAG = WebService.class.getName();
    /**
     * Performs every request; its execute throws a bare Exception when the session is closed.
     */
    protected final WebSession mWebSession;

    public WebService(WebSession webSession) {
        // Checked only when assertions are enabled; otherwise a null session fails at the first
        // request.
        assert(webSession != null);
        mWebSession = webSession;
    }

    /**
     * 获取远程的json对象
     * @param url
     * @return
     * @throws Exception
     */
    public JSONObject getJsonContent(String url) throws Exception {
        String jsonString = getStringContent(url);
        // The whole body is decoded as UTF-8 first; JSONObject throws if the text is not a single
        // JSON object.
        JSONObject json = new JSONObject(jsonString);
        return json;
    }

    /**
     * 获取远程的字符串，采用默认字符串编码格式为“UTF-8”
     * @param url
     * @return
     * @throws Exception
     */
    public String getStringContent(String url) throws Exception {
        return new String(getByteContent(url), "UTF-8");
    }

    /**
     * 获取远程的字节数据
     * @param url
     * @return
     * @throws Exception
     */
    public byte[] getByteContent(String url) throws Exception {
        HttpUriRequest httpGet = new HttpGet(url);
        HttpResponse response = execute(httpGet);
        // The response entity is closed and consumed inside getByteContent(response), so nothing
        // else needs releasing here.
        return getByteContent(response);
    }

    /**
     * 保存远程content到某个文件
     * @param url
     * @param outSimpleFile
     * @param doFlush
     * @return
     * @throws Exception
     */
    public boolean saveContentAsFile(String url, File outSimpleFile, boolean doFlush) throws Exception {
        HttpUriRequest httpGet = new HttpGet(url);

        HttpResponse response = execute(httpGet);
        boolean succeeded = false;

        StatusLine statusLine = response.getStatusLine();
        if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            // The temp file goes in the target's directory so renameTo only moves it within that
            // directory. Its prefix is the current time in milliseconds, well over the three
            // characters createTempFile requires.
            File tempOutput = File.createTempFile("" + System.currentTimeMillis(), ".tmp", outSimpleFile.getParentFile());

            FileOutputStream fileOutputStream = null;
            InputStream is = null;
            try {
                fileOutputStream = new FileOutputStream(tempOutput);
                is = entity.getContent();
                final int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                int length = 0;
                while ((length = is.read(buffer, 0, bufferSize)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
                // With doFlush, sync forces the written bytes to the storage device before the
                // rename makes them visible under the target name.
                if (doFlush) {
                    fileOutputStream.flush();
                    fileOutputStream.getFD().sync();
                }

                // An existing target is deleted first; if that delete fails, no rename is
                // attempted and the method returns false while the temp file is removed below.
                if (!outSimpleFile.exists() || outSimpleFile.delete()) {
                    succeeded = tempOutput.renameTo(outSimpleFile);
                }
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {}
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {}
                }
                // After a successful rename the temp path no longer exists, so this only removes
                // what is left after a failed rename or an exception.
                if (tempOutput.exists()) {
                    tempOutput.delete();
                }
                entity.consumeContent();
            }
        } else if (response.getEntity() != null) {
            response.getEntity().consumeContent();
        }
        return succeeded;
    }

    /**
     * 执行一条http请求
     * @param httpUriRequest
     * @return
     * @throws Exception
     */
    public HttpResponse execute(HttpUriRequest httpUriRequest) throws Exception {
        // The session has already buffered the entity in memory, so the gzip wrapper below reads
        // from that buffer.
        HttpResponse response = mWebSession.execute(httpUriRequest);

        // 处理gzip解压
        HttpEntity entity = response.getEntity();
        // Only a Content-Encoding value of gzip, in any letter case, triggers decompression; other
        // encodings pass through unchanged.
        if (null != entity && null != entity.getContentEncoding() &&
                entity.getContentEncoding().getValue().equalsIgnoreCase("gzip")) {
            GzipEntityWrapper gzipEntityWrapper = new GzipEntityWrapper(entity);
            response.setEntity(gzipEntityWrapper);
            // The header comes from the original entity because the wrapper reports no encoding;
            // removing it keeps the response from advertising gzip for a body that is now plain.
            response.removeHeader(entity.getContentEncoding());
        }

        return response;
    }

    /**
     * 将响应response解析为json对象(使用默认编码utf-8)
     * @param response
     * @return
     * @throws Exception
     */
    public JSONObject getJsonContent(HttpResponse response) throws Exception {
        String jsonString = getStringContent(response, "UTF-8");
        JSONObject json = new JSONObject(jsonString);
        return json;
    }

    /**
     * 将响应response解析为json对象(使用encoding来解码)
     * @param response
     * @param encoding
     * @return
     * @throws Exception
     */
    public JSONObject getJsonContent(HttpResponse response, String encoding) throws Exception {
        String jsonString = getStringContent(response, encoding);
        JSONObject json = new JSONObject(jsonString);
        return json;
    }

    /**
     * 将响应response解析为字符串(使用encoding来解码)
     * @param response
     * @param encoding
     * @return
     * @throws Exception
     */
    public String getStringContent(HttpResponse response, String encoding) throws Exception {
        String content = new String(getByteContent(response), encoding);
        return content;
    }

    /**
     * 将响应response解析为字节数据
     * @param response
     * @return
     * @throws Exception
     */
    public byte[] getByteContent(HttpResponse response) throws Exception {
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();
        try {
            return readStreamBytes(is);
        } finally {
            // The stream is closed and the entity consumed even when reading throws.
            is.close();
            entity.consumeContent();
        }
    }

    /**
     * 读取流中的全部字节数据，返回以字节形式存储的数据（不关闭流）
     * @param inputStream
     * @return
     * @throws IOException
     */
    private static byte[] readStreamBytes(InputStream inputStream) throws IOException {
        final int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        // The buffer grows as chunks are appended; a 2500-byte body arrives as 1024, 1024 and 452
        // bytes before read returns -1 and ends the loop.
        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(bufferSize);

        int length = 0;
        while ((length = inputStream.read(buffer, 0, bufferSize)) > 0) {
            byteArrayBuffer.append(buffer, 0, length);
        }

        return byteArrayBuffer.toByteArray();
    }

    /**
     * Holds the whole decompressed body. getContent builds a fresh stream over it on each call, so
     * the content can be read repeatedly, and getContentEncoding returns null so the body is not
     * treated as gzip again.
     */
    private static class GzipEntityWrapper extends HttpEntityWrapper {
        private final byte[] mUnzippedBytes;

        public GzipEntityWrapper(HttpEntity wrappedEntity) throws IllegalStateException, IOException {
            super(wrappedEntity);

            // 解压缩
            InputStream content = wrappedEntity.getContent();
            GZIPInputStream gzipInputStream = null;
            try {
                // The GZIPInputStream constructor reads the gzip header and throws if the data is
                // not gzip; the variable then stays null, which is why the finally block closes
                // the raw stream instead.
                gzipInputStream = new GZIPInputStream(content);
                mUnzippedBytes = readStreamBytes(gzipInputStream);
            } finally {
                if (gzipInputStream != null) {
                    // Closing the GZIPInputStream also closes the wrapped content stream.
                    gzipInputStream.close();
                } else {
                    content.close();
                }
            }
        }

        @Override
        public Header getContentEncoding() {
            return null;
        }

        @Override
        public InputStream getContent() {
            return new ByteArrayInputStream(mUnzippedBytes);
        }

        @Override
        public void writeTo(final OutputStream out) throws IOException {
            // 写出解压后的字节数据
            out.write(mUnzippedBytes);
        }
    }
}
