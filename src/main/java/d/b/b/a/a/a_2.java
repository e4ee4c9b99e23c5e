package d.b.b.a.a;

import c.b.d.a.j;

import d.b.d.p;
import d.b.d.q;
import d.b.d.u;
import d.b.d.w;

import java.nio.ByteBuffer;
import java.util.Collections;

final class a_2 extends d.b.d.a0.a_2 {
    static {
        Collections.singletonList("X-Cloud-Trace-Context");
        u.b_2 configBuilder = u.a();
        configBuilder.b(true);
        configBuilder.a();
        u config = u.b;
        w.b().b();
    }

    // keeps the first 8 bytes of the id as a long
    private static long truncateToLong(q traceId) {
        ByteBuffer buff = ByteBuffer.allocate(8);
        buff.put(traceId.e());
        return buff.getLong(0);
    }

    @Override
    public <C> void a(p spanContext, C carrier, d.b.d.a0.a_2.a_3<C> setter) {
        j.m(spanContext, "spanContext");
        j.m(setter, "setter");
        j.m(carrier, "carrier");
        // Header value is b().e(), a slash, the converted long, then ";o=1" when c().d() is true
        // and ";o=0" otherwise.
        setter.a(carrier, "X-Cloud-Trace-Context", spanContext.b().e() + '/' + c.b.d.e.b_2.d(truncateToLong(spanContext.a())) + ";o=" + (spanContext.c().d() ? "1": "0"));
    }
}
