package unnamed;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorronor.apkbackup.restore.tool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The restore grid's backups. {@code sourceItems} holds every backup, {@code items} the ones the
 * search shows. Each cell's check box marks its backup and shows the fragment's menu bar while
 * anything is marked.
 */
public class BackupAdapter extends BaseAdapter {
    public List<BackupItem> items;
    public List<BackupItem> sourceItems;
    public Context context;
    public RestoreFragment fragment;

    /** Keeps the backups whose name contains the text, ignoring case; empty text keeps all. */
    public Filter searchFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String text = constraint == null ? "" : constraint.toString().toLowerCase();
            List<BackupItem> found = new ArrayList<>();
            for (BackupItem item : sourceItems) {
                if (item.name.toLowerCase().contains(text)) {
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
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (List<BackupItem>) results.values;
            notifyDataSetChanged();
        }
    };

    public BackupAdapter(Context context, List<BackupItem> list, RestoreFragment fragment) {
        this.context = context;
        this.items = list;
        this.sourceItems = list;
        this.fragment = fragment;
        // a freshly scanned list has nothing checked yet
        resetSelection();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BackupItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_restore_grid, parent, false);
        }
        final BackupItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_backup_icon)).setImageDrawable(item.icon);
        ((TextView) convertView.findViewById(R.id.tv_backup_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.tv_backup_version)).setText(item.version);
        ((TextView) convertView.findViewById(R.id.tv_backup_size)).setText(Formatter.formatFileSize(context, item.size));
        CheckBox check = convertView.findViewById(R.id.cb_backup);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.checked = isChecked;
                if (!isChecked) {
                    fragment.deselectAll();
                }
                fragment.setMenuBarVisible(!getSelectedItems().isEmpty());
            }
        });
        check.setChecked(item.checked);
        return convertView;
    }

    /** The shown backups that are checked (the action mode marks these). */
    public List<BackupItem> getCheckedItems() {
        List<BackupItem> checked = new ArrayList<>();
        for (BackupItem item : items) {
            if (item.checked) {
                checked.add(item);
            }
        }
        return checked;
    }

    /** All backups that are checked, shown or not (the check boxes and select-all mark these). */
    public List<BackupItem> getSelectedItems() {
        List<BackupItem> selected = new ArrayList<>();
        for (BackupItem item : sourceItems) {
            if (item.checked) {
                selected.add(item);
            }
        }
        return selected;
    }

    public void uncheckAll() {
        for (BackupItem item : items) {
            item.checked = false;
        }
        notifyDataSetChanged();
    }

    /** Clears every check, unchecks select-all and hides the menu bar. */
    public void resetSelection() {
        for (BackupItem item : sourceItems) {
            item.checked = false;
        }
        notifyDataSetChanged();
        fragment.deselectAll();
        fragment.setMenuBarVisible(false);
    }
}
