/*
 * Stand-in for the Realtime Database's value-listener registration (part of the small database
 * replacement in stubs/unnamed): the listener that AddListenerTask calls with the watched node's
 * value.
 */
package unnamed;

public class ValueListenerRegistration {
    /** Called with the node's value (null when the node is absent), or with why it can't be read. */
    public interface ValueListener {
        void onDataChange(Object value);

        void onCancelled(String error);
    }

    public final ValueListener listener;

    public ValueListenerRegistration(RealtimeDatabase.Repository repository, ValueListener listener, QuerySpec spec) {
        this.listener = listener;
    }
}
