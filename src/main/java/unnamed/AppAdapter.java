/*
 * Adapts installed-app rows for a ListView and keeps two lists. sourceItems is fixed at
 * construction; items is the list shown, starting as the same list and replaced whenever the
 * filter publishes. Count, lookup and getCheckedItems read items, while uncheckAll clears every
 * loaded app. Each row's check box only mirrors AppItem.checked; the fragment sets that flag from
 * the list's choice state.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorronor.apkbackup.restore.tool.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of installed apps for the Backup and System tabs. items are the rows shown, sourceItems
 * all loaded apps; searchFilter narrows items to the apps whose name contains the query.
 */
public class AppAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Starts as the very same list object as sourceItems, and is swapped for the filter's result
     * list on each search.
     */
    public List<AppItem> items;
    public final List<AppItem> sourceItems;

    /**
     * The anonymous subclass supplies the full list to search, the name to match, and the publish
     * step; publish calls notifyDataSetChanged so the ListView reads the new count and rows.
     */
    public final Filter searchFilter = new NameFilter<AppItem>() {
        @Override
        protected List<AppItem> source() {
            return sourceItems;
        }

        @Override
        protected String nameOf(AppItem item) {
            return item.name;
        }

        @Override
        protected void publish(List<AppItem> found) {
            items = found;
            notifyDataSetChanged();
        }
    };

    public AppAdapter(Context context, List<AppItem> apps) {
        this.context = context;
        this.sourceItems = apps;
        this.items = apps;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the search changes what is shown.
        return position;
    }

    /**
     * Reads only the shown rows, so an app checked before a search hid it is not returned.
     */
    public List<AppItem> getCheckedItems() {
        List<AppItem> checked = new ArrayList<>();
        for (AppItem item : items) {
            if (item.checked) {
                checked.add(item);
            }
        }
        return checked;
    }

    /**
     * Walks sourceItems rather than items, so checks on rows the search has hidden are cleared
     * too.
     */
    public void uncheckAll() {
        for (AppItem item : sourceItems) {
            item.checked = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused; every view below is set again on each call, so no value from
        // the row's previous app is left behind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        AppItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.appIcon)).setImageDrawable(item.icon);
        ((TextView) view.findViewById(R.id.appName)).setText(item.name);
        ((TextView) view.findViewById(R.id.appVersion)).setText("Version: " + item.version);
        ((TextView) view.findViewById(R.id.appSize)).setText(Formatter.formatFileSize(context, item.apkFile.length()));
        ((CheckBox) view.findViewById(R.id.appCheck)).setChecked(item.checked);
        return view;
    }

    /** One installed app: its label, version, package and installed APK file. */
    public static class AppItem {
        public Drawable icon;
        public String name;
        public String version;
        public String packageName;
        public File apkFile;
        public boolean checked;
    }
}
