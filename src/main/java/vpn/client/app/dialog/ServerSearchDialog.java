/*
 * Builds a search box above a list inside a dialog. The adapter shows a private copy of the items,
 * rebuilt from the full list on every edit, while the given list stays unchanged and is used to
 * report each pick's index. A filter gets the query already lowercased with Locale.ROOT. Without a
 * filter, an item matches when its lowercased toString contains the query, so empty text shows
 * everything.
 */
package vpn.client.app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A dialog that lists items, narrows them to those matching what is typed (the filter, or by default their text),
 * and hands the picked one on with its place in the list it was given.
 */
public class ServerSearchDialog<T> extends j.a.a.c.b {

    public interface Filter<T> {
        boolean matches(T item, String query);
    }

    public interface OnPickListener<T> {
        /**
         * Gets the dialog itself, so closing it is left to the listener.
         */
        void onPick(j.a.a.c.b dialog, T item, int index);
    }

    public ServerSearchDialog(Context context, String title, String hint, Filter<T> filter, List<T> items,
                              OnPickListener<T> listener) {
        super(context);
        setTitle(title);
        List<T> shown = new ArrayList<>(items);
        ArrayAdapter<T> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, shown);
        EditText search = new EditText(context);
        search.setHint(hint);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().toLowerCase(Locale.ROOT);
                shown.clear();
                for (T item : items) {
                    // Typing "WIFI" becomes "wifi", so with the default test an item whose text is
                    // "ETIS Wifi - United Arab Emirates" is kept.
                    if (filter != null ? filter.matches(item, query) : item.toString().toLowerCase(Locale.ROOT).contains(query)) {
                        shown.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                listener.onPick(this, shown.get(position), items.indexOf(shown.get(position))));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);
        setContentView(layout);
    }
}
