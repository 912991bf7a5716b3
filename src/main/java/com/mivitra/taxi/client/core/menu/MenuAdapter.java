package com.mivitra.taxi.client.core.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.RVSSettingDB;

/**
 * Drawer rows. The inbox row (id 6) shows the unread count when there is one.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

    private static final int INBOX_ID = 6;

    public MenuAdapter(Context context) {
        super(context, R.layout.menu_row);
    }

    /**
     * Position of the item with this id, or -1.
     */
    public int getPositionById(int id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.menu_row, parent, false);
        }
        MenuItem item = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.imvMenuIcon);
        TextView title = (TextView) view.findViewById(R.id.tvMenuTitle);
        TextView badge = (TextView) view.findViewById(R.id.tvMenuBadge);
        icon.setImageResource(item.getIconResId());
        if (item.getTitle() != null) {
            title.setText(item.getTitle());
        } else {
            title.setText(item.getTitleResId());
        }
        int unread = item.getId() == INBOX_ID ? RVSSettingDB.getInstance(getContext()).getInboxNumber() : 0;
        if (unread > 0) {
            badge.setText(String.valueOf(unread));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
        return view;
    }
}
