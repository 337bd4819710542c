package com.quavorio.jblconnectplus.common.products;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jbl.portable.ui.activities.addProduct.icon.ProductIcon;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceColourAndIconModel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/** Product names and icons by product id, from the app's product_icon.json. */
public class ColourIconRepository {
    private static List<ProductIcon> products;

    /** The product name of a product id (hex, any case), or null when the id is unknown. */
    public static synchronized String getProductName(String productId) {
        if (products == null) {
            try (InputStreamReader reader = new InputStreamReader(
                    JBLConnectBaseApplication.getJblAppContext().getAssets().open("product_icon.json"))) {
                products = new Gson().fromJson(reader, new TypeToken<List<ProductIcon>>() {}.getType());
            } catch (IOException e) {
                return null;
            }
        }
        for (ProductIcon product : products) {
            for (String pid : product.getPidS()) {
                if (pid.equalsIgnoreCase(productId)) return product.getName();
            }
        }
        return null;
    }

    /**
     * The colour and icon of a product's model: the product's name (the app's product list has no
     * model colours or icons), or null when the product id is unknown.
     */
    public static JBLDeviceColourAndIconModel getColourAndIcon(String productId, String modelId) {
        String name = getProductName(productId);
        if (name == null) return null;
        JBLDeviceColourAndIconModel model = new JBLDeviceColourAndIconModel();
        model.setProductName(name);
        return model;
    }

    /** The colour and icon of a product's model when they name a speaker icon, else null. */
    public static JBLDeviceColourAndIconModel findSpeakerIcon(String productId, String modelId) {
        JBLDeviceColourAndIconModel model = getColourAndIcon(productId, modelId);
        return model == null || model.getSpeakerIconResourceFileName() == null ? null : model;
    }
}
