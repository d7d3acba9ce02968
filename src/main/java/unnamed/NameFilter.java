package unnamed;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The search of a list: keeps the items whose name contains the query, ignoring case (empty text
 * keeps all), and hands them to {@link #publish}.
 */
public abstract class NameFilter<T> extends Filter {
    protected abstract List<T> source();

    protected abstract String nameOf(T item);

    protected abstract void publish(List<T> found);

    @Override
    protected FilterResults performFiltering(CharSequence query) {
        String text = query == null ? "" : query.toString().toLowerCase();
        List<T> found = new ArrayList<>();
        for (T item : source()) {
            if (nameOf(item).toLowerCase().contains(text)) {
                found.add(item);
            }
        }
        FilterResults results = new FilterResults();
        results.values = found;
        results.count = found.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence query, FilterResults results) {
        publish((List<T>) results.values);
    }
}
