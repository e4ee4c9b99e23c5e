package d.a;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the current context per thread. The root context b_2.s is never stored, and an empty slot
 * reads as b_2.s.
 */
final class d_2 extends b_2.g_2 {
    private static final Logger LOG = Logger.getLogger(d_2.class.getName());
    static final ThreadLocal<b_2> CURRENT = new ThreadLocal<>();

    @Override
    public b_2 b() {
        b_2 current = CURRENT.get();
        return current == null ? b_2.s : current;
    }

    @Override
    public void c(b_2 toDetach, b_2 toRestore) {
        // A mismatch is only logged, and toRestore is still installed.
        if(this.b() != toDetach) {
            LOG.log(Level.SEVERE, "Context was not attached when detaching", new Throwable().fillInStackTrace());
        }

        // the root context is kept as null in the thread-local
        ThreadLocal<b_2> storage;
        if(toRestore != b_2.s) {
            storage = CURRENT;
        } else {
            storage = CURRENT;
            toRestore = null;
        }

        storage.set(toRestore);
    }

    /**
     * The returned previous context is what callers pass back to c as toRestore.
     */
    @Override
    public b_2 d(b_2 toAttach) {
        b_2 current = this.b();
        CURRENT.set(toAttach);
        return current;
    }
}
