/*
 * Maps numeric response codes, including the success code 100 and locally assigned negative codes,
 * to user-facing messages. The messages are read from string resources when the enum is first
 * initialized.
 */
package com.m4399.forumslib.http;

import com.m4399.forumslib.utils.ResourceUtils;
import com.m4399.forumslibs.R;

public enum StatusCode {
    SUCCESS(100, ""),
    UNKNOWN(-1, ResourceUtils.getString(R.string.m4399_http_status_code_unknown)),
    INVALID_JSON(-2, ResourceUtils.getString(R.string.m4399_server_error_code_unvalid_json)),
    HTTP_STATUS_CODE_NO_NETWORK(-3, ResourceUtils.getString(R.string.m4399_http_status_code_no_network)),
    HTTP_STATUS_CODE_0(0, ResourceUtils.getString(R.string.m4399_http_status_code_0)),
    HTTP_STATUS_CODE_404(404, ResourceUtils.getString(R.string.m4399_http_status_code_404)),
    HTTP_STATUS_CODE_503(503, ResourceUtils.getString(R.string.m4399_http_status_code_server_error)),
    HTTP_STATUS_CODE_500(500, ResourceUtils.getString(R.string.m4399_http_status_code_server_error));

    private int code;
    private String message;

    private StatusCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Linear search over the constants; 500 and 503 share one message. An unmatched code, say 418,
     * gets no new constant: the shared UNKNOWN constant itself is given code 418 and a message
     * formatted with it, and keeps them until the next unmatched lookup.
     */
    public static StatusCode fromCode(int code) {
        for (StatusCode status : StatusCode.values()) {
            if (code == status.getCode()) {
                return status;
            }
        }
        StatusCode statusCode = StatusCode.UNKNOWN;
        statusCode.code = code;
        statusCode.message = ResourceUtils.getString(R.string.m4399_http_status_code_unknown, code);
        return statusCode;
    }
}
