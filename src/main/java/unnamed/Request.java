/*
 * Holds one HTTP request: URL, method, headers, an optional body and a tag map. cacheControl
 * parses the headers on first use and caches the result. newBuilder copies the state into a
 * RequestBuilder with its own tag map and header builder, so edits there leave this request
 * unchanged. toString prints the method, URL, headers and any tags.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final HttpUrl url;
    public final String method;
    public final Headers headers;
    public final RequestBody body;
    public final Map tags;
    /**
     * Null until cacheControl first runs; after that it holds the parsed value.
     */
    public CacheControl cacheControl;

    public Request(HttpUrl url, String method, Headers headers, RequestBody body, Map tags) {
        // getClass() on a null url or method throws NullPointerException, so both are required;
        // headers, body and tags are not checked here.
        url.getClass();
        method.getClass();
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.tags = tags;
    }

    public final CacheControl cacheControl() {
        CacheControl cacheControl = this.cacheControl;
        if (cacheControl == null) {
            CacheControl n = CacheControl.n;
            // Stored so later calls return the same object without parsing the headers again.
            cacheControl = CacheControlParser.parse(headers);
            this.cacheControl = cacheControl;
        }
        return cacheControl;
    }

    public final RequestBuilder newBuilder() {
        RequestBuilder builder = new RequestBuilder(0);
        Map tags = this.tags;
        LinkedHashMap destination = new LinkedHashMap<>();
        builder.tags = destination;
        builder.url = url;
        builder.method = method;
        builder.body = body;
        Map sourceTags = tags;
        Map destinationTags;
        // Copies the tags into a new LinkedHashMap, keeping their order, so tags added through the
        // builder don't change this request's map.
        if (sourceTags.isEmpty()) {
            destinationTags = new LinkedHashMap<>();
        } else {
            destinationTags = new LinkedHashMap<>(sourceTags);
        }
        builder.tags = destinationTags;
        // The builder edits its own header set, not this request's headers.
        builder.headers = headers.newBuilder();
        return builder;
    }

    public final String toString() {
        StringBuilder message = new StringBuilder("Request{method=");
        message.append(method);
        message.append(", url=");
        message.append(url);
        Headers headers = this.headers;
        int headerLimit = headers.size();
        // Produces e.g. Request{method=GET, url=..., headers=[Accept:text/html, Host:a.b]}. The
        // headers part is left out when there are none.
        if (headerLimit != 0) {
            message.append(", headers=[");
            int index = 0;
            Iterator iterator = headers.iterator();
            while (true) {
                ReadOnlyIterator readOnlyIterator = (ReadOnlyIterator) iterator;
                if (!readOnlyIterator.hasNext()) {
                    break;
                }

                Object nextValue = ((ReadOnlyIterator) iterator).next();
                int nextIndex = index + 1;
                // index turns negative only if the count overflows int, and that case goes to
                // throwIndexOverflow.
                if (index < 0) {
                    CollectionUtils2.throwIndexOverflow();
                    throw null;
                }

                OffsetPair pair = (OffsetPair) nextValue;
                String namePart = (String) pair.first;
                String valuePart = (String) pair.second;
                // A separator goes before every header except the first.
                if (index > 0) {
                    message.append(", ");
                }

                message.append(namePart);
                message.append(':');
                message.append(valuePart);
                index = nextIndex;
            }

            message.append(']');
        }

        Map tags = this.tags;
        // Tags appear in Map.toString form, and only when at least one is present.
        if (!tags.isEmpty()) {
            message.append(", tags=");
            message.append(tags);
        }

        message.append('}');
        return message.toString();
    }
}
