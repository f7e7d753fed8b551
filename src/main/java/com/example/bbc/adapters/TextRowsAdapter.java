package com.example.bbc.adapters;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntConsumer;

/**
 * A plain list of text rows, one per item, shared by the list screens: the State listener that
 * fills it, and the paging of lists that load a page at a time.
 */
public class TextRowsAdapter<T> extends ArrayAdapter<String> {

    /**
     * The page size offered to paged list screens; this class does not use it itself.
     */
    public static final int PAGE = 20;

    /**
     * items and the shown rows match index for index: row i is row.apply(items.get(i)).
     */
    public final List<T> items = new ArrayList<>();
    private final Function<T, String> row;
    private boolean more, loading;

    public TextRowsAdapter(Context context, Function<T, String> row) {
        super(context, android.R.layout.simple_list_item_1);
        this.row = row;
    }

    /**
     * A listener for a State call: shows the items read from the answer, an error as a toast. A
     * paged call answers whether its page had rows; only then is the next page asked for.
     */
    public OnRequestListener loader(Function<Object, List<T>> read) {
        // Marks a request as running from the moment its listener is made, so scrolling does not
        // start a second load before the answer.
        loading = true;
        return new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                loading = false;
                // Only a Boolean.TRUE result allows another page. Any other result, including a
                // list, stops paging.
                more = Boolean.TRUE.equals(result);
                List<T> list = read.apply(result);
                // Each answer replaces all rows; nothing is appended. read must return everything
                // that is to be shown.
                items.clear();
                clear();
                // A null list leaves the list empty.
                if (list != null) {
                    items.addAll(list);
                    for (T item : list)
                        add(row.apply(item));
                }
            }

            @Override
            public void onError(String errorMessage) {
                // An error keeps the rows and more unchanged, so scrolling to the end again asks
                // for the same page.
                loading = false;
                Util.showToastMessage(getContext().getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
            }
        };
    }

    /** Shows the rows in the list; load gets the number of rows shown when it is scrolled to the end. */
    public void pageOn(ListView list, IntConsumer load) {
        list.setAdapter(this);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // This fires once the last row is in view. For example, first 15, visible 5, total
                // 20 calls load(20). An empty list never asks.
                if (more && !loading && total > 0 && first + visible >= total)
                    load.accept(total);
            }
        });
    }
}
