/*
 * Wraps an OkHttp HEAD response and parses its headers once, in the constructor. Content-Length
 * becomes total, and a missing length marks the head invalid. A non-empty expected MD5 that
 * differs from Content-MD5 sets the kidnaps flag. The accessors guard against a null response by
 * returning null headers, false or code 0.
 */
package app.download.log2;

import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Headers;

public class HeadResponse {

    private Response response;
    /**
     * Starts true and stays true when the response is null, since parsing stops before the length
     * check.
     */
    private boolean headValid = true;
    private boolean kidnaps = false;
    private String contentMd5;
    private String expectedMd5;
    private long total = 0;

    public HeadResponse(Response response, String expectedMd5) {
        this.response = response;
        this.expectedMd5 = expectedMd5;
        parseHeaders();
    }

    private void parseHeaders() {
        if (response == null) return;

        Headers headers = response.headers();
        contentMd5 = headers.get("Content-MD5");

        String contentLength = headers.get("Content-Length");
        if (TextUtils.isEmpty(contentLength)) {
            headValid = false;
        } else {
            // A non-numeric Content-Length makes parseLong throw NumberFormatException out of the
            // constructor.
            total = Long.parseLong(contentLength);
        }

        // The comparison is case-sensitive, and an expected MD5 with no Content-MD5 header also
        // counts as a mismatch.
        if (!TextUtils.isEmpty(expectedMd5) && !expectedMd5.equals(contentMd5)) {
            kidnaps = true;
        }
    }

    public long getTotal() {
        return total;
    }

    public String getContextMd5() {
        return contentMd5;
    }

    public Response getResponse() {
        return response;
    }

    public boolean isKidnaps() {
        return kidnaps;
    }

    public boolean isHeadValid() {
        return headValid;
    }

    public Headers headers() {
        return response != null ? response.headers() : null;
    }

    public boolean isSuccessful() {
        return response != null ? response.isSuccessful() : false;
    }

    public int code() {
        return response != null ? response.code() : 0;
    }

    @Override
    public String toString() {
        return "HeadResponse{" +
                "mHeadValid=" + headValid +
                ", mKidnaps=" + kidnaps +
                '}';
    }
}
