/*
 * Stand-in for the Realtime Database's task that attaches a value listener (part of the small
 * database replacement in stubs/unnamed): when the device is online it reads the watched node
 * and calls the listener with its value, or with the error when the document can't be read.
 * Offline, the listener is left waiting, as the real service leaves it without a connection.
 */
package unnamed;

public class AddListenerTask implements Runnable {
    private final DataQuery query;
    private final ValueListenerRegistration registration;

    public AddListenerTask(DataQuery query, ValueListenerRegistration registration) {
        this.query = query;
        this.registration = registration;
    }

    @Override
    public void run() {
        if (!query.repository.isConnected()) {
            return;
        }
        Object value;
        try {
            value = query.repository.read(query.path);
        } catch (Exception e) {
            registration.listener.onCancelled(String.valueOf(e));
            return;
        }
        registration.listener.onDataChange(value);
    }
}
