/*
 * Stand-in for the Realtime Database's value-listener registration (part of the small database
 * replacement in stubs/unnamed): a listener bound to the node it watches.
 */
package unnamed;

public class ValueListenerRegistration {
    /** Called with the node's value (null when the node is absent), or with why it can't be read. */
    public interface ValueListener {
        void onDataChange(Object value);

        void onCancelled(String error);
    }

    public final RealtimeDatabase.Repository repository;
    public final ValueListener listener;
    public final QuerySpec spec;

    public ValueListenerRegistration(RealtimeDatabase.Repository repository, ValueListener listener, QuerySpec spec) {
        this.repository = repository;
        this.listener = listener;
        this.spec = spec;
    }
}
