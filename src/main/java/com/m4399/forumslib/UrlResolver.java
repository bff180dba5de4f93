/*
 * Maps a HostType to its API base URL or web URL.
 */
package com.m4399.forumslib;

import com.m4399.forumslib.http.HostType;

public interface UrlResolver {
    String resolveApiUrl(HostType hostType);

    String resolveWebUrl(HostType hostType);
}
