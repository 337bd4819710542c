/*
 * Lists Bluetooth device entries in a vertical RecyclerView and keeps the activity's list and the
 * adapter in step when entries are dragged or removed. The activity owns the items list and hands
 * that same instance to BtListAdapter. onMove and onItemRemove, the
 * ItemTouchCallbacks.ItemActionListener callbacks, change that list first and then notify the
 * adapter.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.items.BtDeviceItem;

import java.util.ArrayList;
import java.util.List;

public class BTListActivity extends Activity implements View.OnClickListener, ItemTouchCallbacks.ItemActionListener {
    private View settingsBackView;
    private RecyclerView recyclerView;
    private BtListAdapter adapter;
    private List<BtDeviceItem> items;
    /**
     * Builds a fixed set of nine sample entries; the first three are created with true, the other
     * six with false.
     */
    private List<BtDeviceItem> createItems(){
        List<BtDeviceItem> items = new ArrayList<>();
        items.add(new BtDeviceItem("a",true));
        items.add(new BtDeviceItem("b",true));
        items.add(new BtDeviceItem("c",true));
        items.add(new BtDeviceItem("d",false));
        items.add(new BtDeviceItem("e",false));
        items.add(new BtDeviceItem("f",false));
        items.add(new BtDeviceItem("g",false));
        items.add(new BtDeviceItem("h",false));
        items.add(new BtDeviceItem("i",false));
        return items;
    }
    @Override
    public void onItemRemove(int index) {
        // The shared list is edited before refresh so the adapter redraws from the new contents;
        // index must be within 0..size-1 or remove throws.
        items.remove(index);
        adapter.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_view_settings_back : finish(); break;
            default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btlist);
        settingsBackView = findViewById(R.id.image_view_settings_back);
        settingsBackView.setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        items = createItems();
        adapter = new BtListAdapter(this, items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onMove(int from, int to) {
        // Remove, then insert at 'to': moving from 0 to 2 in [a,b,c,d] gives [b,c,a,d]. The same
        // from/to pair is then passed to adapter.moveItem.
        BtDeviceItem item = items.get(from);
        items.remove(from);
        items.add(to, item);
        adapter.moveItem(from, to);
    }
}
