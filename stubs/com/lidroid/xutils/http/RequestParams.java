// Stand-in for xUtils 2's RequestParams (xUtils is not served by any registry): body parameters, sent as a UTF-8 form or, with files, as multipart.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects name-value pairs and file parts in the order they are added, and builds the body only
 * in getEntity. No parameters give null, and name-value pairs alone give a UTF-8 urlencoded form.
 * Any file gives a browser-compatible multipart body: the text parts come first, then each file,
 * typed from its mime type and charset. A file part with no file name falls back to the file's own
 * name.
 */
public class RequestParams {

    private static final class FilePart {
        final String key;
        final File file;
        final String fileName;
        final String mimeType;
        final String charset;

        FilePart(String key, File file, String fileName, String mimeType, String charset) {
            this.key = key;
            this.file = file;
            this.fileName = fileName;
            this.mimeType = mimeType;
            this.charset = charset;
        }
    }

    private final List<NameValuePair> bodyParams = new ArrayList<>();
    private final List<FilePart> fileParams = new ArrayList<>();

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String key, File file) {
        addBodyParameter(key, file, file.getName(), null, null);
    }

    /** An empty mimeType or charset counts as absent. */
    public void addBodyParameter(String key, File file, String fileName, String mimeType, String charset) {
        fileParams.add(new FilePart(key, file, fileName, mimeType, charset));
    }

    /** The request body: null without parameters, multipart with files, else a UTF-8 urlencoded form. */
    public HttpEntity getEntity() {
        if (fileParams.isEmpty()) {
            if (bodyParams.isEmpty()) {
                return null;
            }
            return new UrlEncodedFormEntity(bodyParams, StandardCharsets.UTF_8);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
        for (NameValuePair p : bodyParams) {
            builder.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), text);
        }
        for (FilePart f : fileParams) {
            ContentType type;
            if (f.mimeType == null || f.mimeType.isEmpty()) {
                type = ContentType.DEFAULT_BINARY;
            } else if (f.charset == null || f.charset.isEmpty()) {
                type = ContentType.create(f.mimeType);
            } else {
                type = ContentType.create(f.mimeType, Charset.forName(f.charset));
            }
            String name = f.fileName == null || f.fileName.isEmpty() ? f.file.getName() : f.fileName;
            builder.addBinaryBody(f.key, f.file, type, name);
        }
        return builder.build();
    }
}
