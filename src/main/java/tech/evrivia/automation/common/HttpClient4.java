/*
 * Sends form and multipart POST requests with Apache HttpClient 4 and returns the response body as
 * UTF-8 text. Both public methods build an HttpPost and hand it to execute. execute opens a client
 * for that one call, reads the body, and turns any status of 300 or above into an IOException.
 * doPost turns that failure into a logged null, while postImage lets it reach its caller.
 */
package tech.evrivia.automation.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plain HTTP calls on Apache HttpClient 4.
 */
public class HttpClient4 {
    private static final Logger log = LoggerFactory.getLogger(HttpClient4.class);

    /**
     * Posts the parameters as a form.
     *
     * @param params form parameters, may be null
     * @return the answer's body, or null when the call failed
     */
    public static String doPost(String url, Map<String, String> params) {
        HttpPost post = new HttpPost(url);
        // With null params the POST goes out with no body at all.
        if (params != null) {
            List<NameValuePair> pairs = new ArrayList<>();
            params.forEach((key, value) -> pairs.add(new BasicNameValuePair(key, value)));
            // Values are percent-encoded from their UTF-8 bytes, so non-ASCII text keeps its
            // characters.
            post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
        }
        try {
            return execute(post);
        } catch (IOException e) {
            log.error("post failed: " + url, e);
            return null;
        }
    }

    /**
     * Posts the file as the multipart part "file".
     *
     * @return the answer's body
     */
    public static String postImage(String url, File file) throws IOException {
        HttpPost post = new HttpPost(url);
        // addBinaryBody with a File sends a binary part named file whose filename is the file's
        // own name.
        post.setEntity(MultipartEntityBuilder.create().addBinaryBody("file", file).build());
        return execute(post);
    }

    private static String execute(HttpPost post) throws IOException {
        // A new client is created and closed on every call, so no connections are kept between
        // requests.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            int status = response.getStatusLine().getStatusCode();
            // A response without an entity gives a null body, which is returned as is when the
            // status is below 300.
            String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            // Any status from 300 up fails: a 404 from /x throws IOException("HTTP 404 from /x")
            // and the body read above is dropped.
            if (status >= 300) {
                throw new IOException("HTTP " + status + " from " + post.getURI());
            }
            return body;
        }
    }
}
