/*
 * Lets the user pick a speaker model from an image list and routes to the next screen.
 * populateProducts builds seven fixed ProductItem entries, ProductAdapter draws each as an image,
 * and productClickListener opens TutorialActivity for Flip4, Pulse3 and BoomBox or MainActivity
 * for the rest. The tutorialOpening flag is cleared in onResume. While it is set, further taps
 * cannot stack more tutorial activities.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.ble.jbllink.MainActivity;
import com.quavorio.ble.jbllink.R;

import java.util.ArrayList;
import java.util.List;

public class ProductSelectActivity extends AppCompatActivity {

    public static final String TAG = ProductSelectActivity.class.getSimpleName();
    private ListView productList;

    private void openMainActivity() {
        Intent i = new Intent(ProductSelectActivity.this, MainActivity.class);
        this.startActivity(i);
    }

    private void openTutorialActivity() {
        Intent i = new Intent(ProductSelectActivity.this, TutorialActivity.class);
        this.startActivity(i);
    }

    /**
     * One list row: name decides the route on click, imageResId the drawable shown.
     */
    class ProductItem {
        public String name;
        public int imageResId;
    }

    /**
     * Adapter over the list passed in; getItem returns the ProductItem itself, which the click
     * listener casts back.
     */
    class ProductAdapter extends BaseAdapter {

        private List<ProductItem> items;
        private Context context;

        public ProductAdapter(List<ProductItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the drawable id as the row id, so row ids are distinct only while no two items
            // share an image.
            return items.get(position).imageResId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates product_item only for new rows; recycled rows reuse the ViewHolder kept in
            // the view's tag and skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                // With a null parent, the item root's layout params are not resolved against the
                // ListView.
                convertView = inflater.inflate(R.layout.product_item, null);

                holder.image = (ImageView) convertView.findViewById(R.id.product_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            int imageResId = items.get(position).imageResId;
            // Resolves the drawable with the application's theme through the two-argument
            // getDrawable, which requires API 21 or later.
            holder.image.setImageDrawable(context.getResources().getDrawable(imageResId, getApplicationContext().getTheme()));
            // The name tag is reset on every bind, so a recycled row never keeps the previous
            // product's name.
            holder.image.setTag(items.get(position).name);
            return convertView;
        }

        class ViewHolder {
            public ImageView image;
        }
    }

    /**
     * The order added here is the order on screen: position 0 is BoomBox and position 6 is Flip3.
     */
    private void populateProducts() {
        List<ProductItem> items = new ArrayList<ProductItem>();
        ProductItem e = new ProductItem();
        e.imageResId = R.drawable.manual_list_b_o_o_m_b_o_x;
        e.name = "BoomBox";
        items.add(e);
        e = new ProductItem();
        e.imageResId = R.drawable.manual_list_pulse3;
        e.name = "Pulse3";
        items.add(e);
        e = new ProductItem();
        e.imageResId = R.drawable.manual_list_f_l_i_p_4;
        e.name = "Flip4";
        items.add(e);
        e = new ProductItem();
        e.imageResId = R.drawable.manual_list_c_h_a_r_g_e_3;
        e.name = "Charge3";
        items.add(e);
        e = new ProductItem();
        e.imageResId = R.drawable.manual_list_p_u_l_s_e_2;
        e.name = "Pulse2";
        items.add(e);
        e = new ProductItem();
        e.imageResId = R.drawable.manual_list_x_t_r_e_m_e;
        e.name = "Xtreme";
        items.add(e);
        e = new ProductItem();
        e.imageResId = R.drawable.manual_list_f_l_i_p_3;
        e.name = "Flip3";
        items.add(e);

        ProductAdapter adapter = new ProductAdapter(items, this);
        productList.setAdapter(adapter);
        // The listener is a field initialised before onCreate runs, so it is already non-null
        // here.
        productList.setOnItemClickListener(productClickListener);
    }

    /**
     * Guards openTutorialActivity; it stays true from a tutorial tap until this activity resumes
     * again.
     */
    private boolean tutorialOpening = false;
    private AdapterView.OnItemClickListener productClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            // getItemAtPosition returns the adapter's ProductItem for that row.
            ProductItem item = (ProductItem) adapterView.getItemAtPosition(pos);
            // The match is exact and case-sensitive: "Flip4" opens the tutorial, while "Flip3"
            // goes straight to MainActivity.
            if (item.name.equals("Flip4") || item.name.equals("Pulse3") || item.name.equals("BoomBox")) {
                if (!tutorialOpening) {
                    tutorialOpening = true;
                    openTutorialActivity();
                }
            } else
                openMainActivity();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_select_layout);
        productList = (ListView) findViewById(R.id.product_list);
        // productList must be assigned first, because populateProducts sets its adapter and click
        // listener.
        populateProducts();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the tutorial clears the guard, so the next tap can open it again.
        tutorialOpening = false;
    }
}
