package com.example.bbc.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.bbc.dataModels.Contact;
import com.example.bbc.interfaces.ListViewEventListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;

/**
 * List adapter over State.Instance.contacts. Each row's delete button stays hidden until the
 * contacts screen shows it on a long press and tags it with the row position.
 */
public class ContactsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ListViewEventListener listener;

    public ContactsAdapter(Activity activity, ListViewEventListener listener) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The count is read live from State, so whoever changes the contacts list must call
        // notifyDataSetChanged.
        return State.Instance.contacts.size();
    }

    @Override
    public Contact getItem(int position) {
        return State.Instance.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when earlier contacts are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_cell_contacts, parent, false);
            holder = new ViewHolder(convertView);
            // The holder is kept in the row view's tag. The delete button's own tag is separate
            // and holds the position it is shown for.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Contact contact = State.Instance.contacts.get(position);
        holder.tvContactName.setText(contact.getFullName());
        // The list loads only the columns State.loadContacts selects: no tax codes.
        holder.tvContactCity.setText(contact.City);

        // A recycled row keeps its button only while the button is tagged with this row.
        Integer shownForPosition = (Integer) holder.btDelete.getTag();
        holder.btDelete.setVisibility(shownForPosition != null && shownForPosition == position ? View.VISIBLE : View.GONE);
        // The listener is rebound on every call, so a recycled row deletes the contact it now
        // shows.
        holder.btDelete.setOnClickListener(v -> listener.onDeleteButtonClick(position));

        return convertView;
    }

    public static class ViewHolder {
        public Button btDelete;
        TextView tvContactName;
        TextView tvContactCity;

        ViewHolder(View view) {
            btDelete = view.findViewById(R.id.btDelete);
            tvContactName = view.findViewById(R.id.tvContactName);
            tvContactCity = view.findViewById(R.id.tvContactCity);
        }
    }
}
