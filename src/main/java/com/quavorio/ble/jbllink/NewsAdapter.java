/*
 * Adapts a list of release-note points to a list view: the count and items come straight from the
 * list, the item id is the position, and each row is a plain TextView showing the point after a
 * bullet.
 */
package com.quavorio.ble.jbllink;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavorio.ble.jbllink.models.UpgradeContentModel;

import java.util.List;

/**
 * One row per point of a release note.
 */
public class NewsAdapter extends BaseAdapter {
    private final Context context;
    private final List<UpgradeContentModel> points;

    public NewsAdapter(Context context, List<UpgradeContentModel> points) {
        this.context = context;
        this.points = points;
    }

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public Object getItem(int position) {
        return points.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is already a TextView; otherwise a fresh one is
        // built.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setText("\u2022 " + points.get(position).point);
        return row;
    }
}
