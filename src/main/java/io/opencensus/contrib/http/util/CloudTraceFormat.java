/*
 * Writes a span context into one outgoing text header and supports nothing else. inject checks its
 * three arguments first and writes only after all three pass. It builds the value from the
 * lower-case hex trace id, the span id as an unsigned decimal and the sampling flag. It hands that
 * value to the setter under the same single header name that fields reports.
 */
package io.opencensus.contrib.http.util;

import com.google.common.base.Preconditions;

import io.opencensus.trace.SpanContext;
import io.opencensus.trace.SpanId;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

final class CloudTraceFormat extends io.opencensus.trace.propagation.TextFormat {
    // keeps the first 8 bytes of the id as a long
    private static long truncateToLong(SpanId spanId) {
        // SpanId bytes are exactly 8, which fills the buffer. getLong(0) reads them big-endian, so
        // bytes 00 00 00 00 00 00 01 00 give 256.
        ByteBuffer buff = ByteBuffer.allocate(8);
        buff.put(spanId.getBytes());
        // A span id whose first byte is 0xff gives a negative long. UnsignedLongs.toString in
        // inject still prints it as a positive decimal above 2^63.
        return buff.getLong(0);
    }

    @Override
    public <C> void inject(SpanContext spanContext, C carrier, io.opencensus.trace.propagation.TextFormat.Setter<C> setter) {
        // If any argument is null, the call throws before the carrier is touched.
        Preconditions.checkNotNull(spanContext, "spanContext");
        Preconditions.checkNotNull(setter, "setter");
        Preconditions.checkNotNull(carrier, "carrier");
        // Header value is getTraceId().toLowerBase16(), a slash, the converted long, then ";o=1" when getTraceOptions().isSampled() is true
        // and ";o=0" otherwise.
        setter.put(carrier, "X-Cloud-Trace-Context", spanContext.getTraceId().toLowerBase16() + '/' + com.google.common.primitives.UnsignedLongs.toString(truncateToLong(spanContext.getSpanId())) + ";o=" + (spanContext.getTraceOptions().isSampled() ? "1": "0"));
    }

    @Override
    public List<String> fields() {
        return Collections.singletonList("X-Cloud-Trace-Context");
    }

    // only inject is kept here; reading the header back is not supported
    @Override
    public <C> SpanContext extract(C carrier, io.opencensus.trace.propagation.TextFormat.Getter<C> getter) {
        throw new UnsupportedOperationException("extract");
    }
}
