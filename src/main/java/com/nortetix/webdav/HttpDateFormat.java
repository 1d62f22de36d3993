package com.nortetix.webdav;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates as HTTP writes them (RFC 1123, in GMT, with English names), e.g.
 * "Sun, 06 Nov 1994 08:49:37 GMT". The formatter is immutable, so one instance serves every thread.
 */
public final class HttpDateFormat {
    private static final HttpDateFormat instance = new HttpDateFormat();

    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH).withZone(ZoneOffset.UTC);

    private HttpDateFormat() {
    }

    public static HttpDateFormat getInstance() {
        return instance;
    }

    public String format(Date date) {
        return formatter.format(date.toInstant());
    }
}
