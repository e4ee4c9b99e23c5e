/*
 * Keeps the current Context in a static ThreadLocal, so each thread sees only what it attached
 * itself. doAttach swaps the new context in and returns the old one. The caller later hands that
 * old context to detach, which stores it back. Attach and detach calls must therefore pair up in
 * nesting order on the same thread.
 */
package io.grpc;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the current context per thread. The root context Context.ROOT is never stored, and an empty slot
 * reads as Context.ROOT.
 */
final class ThreadLocalContextStorage extends Context.Storage {
    private static final Logger LOG = Logger.getLogger(ThreadLocalContextStorage.class.getName());
    /**
     * Static, so every instance shares the same per-thread slot.
     */
    static final ThreadLocal<Context> CURRENT = new ThreadLocal<>();

    @Override
    public Context current() {
        Context current = CURRENT.get();
        return current == null ? Context.ROOT : current;
    }

    @Override
    public void detach(Context toDetach, Context toRestore) {
        // A mismatch is only logged, and toRestore is still installed.
        if(this.current() != toDetach) {
            // The new Throwable only carries the detaching call's stack trace into the log.
            LOG.log(Level.SEVERE, "Context was not attached when detaching", new Throwable().fillInStackTrace());
        }

        // the root context is kept as null in the thread-local
        if(toRestore == Context.ROOT) {
            toRestore = null;
        }

        CURRENT.set(toRestore);
    }

    /**
     * The returned previous context is what callers pass back to detach as toRestore.
     */
    @Override
    public Context doAttach(Context toAttach) {
        // Reading through current() means an empty slot comes back as Context.ROOT. detach then
        // stores that back as null.
        Context current = this.current();
        CURRENT.set(toAttach);
        return current;
    }
}
