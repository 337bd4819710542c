/*
 * Packages and patterns per product, found through find by the first pid that matches ignoring
 * case; neither lookup returns null.
 */
package com.quavorio.sdk.setting;

import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightPatternItem;

import java.util.ArrayList;
import java.util.List;

/** The light-show packages and their patterns, a product each (LightShowPackageConfig.json). */
public class LightShowPackageConfig {
    private List<ProductPackages> products = new ArrayList<>();

    public List<LightPackageItem> findPackageListByPid(String pid) {
        ProductPackages product = find(pid);
        // An unknown pid gets a new empty list on each call, so adding to it changes nothing
        // stored, while a known pid returns the product's own list.
        return product == null ? new ArrayList<>() : product.packages;
    }

    public List<LightPatternItem> findPatternListByPid(String pid) {
        ProductPackages product = find(pid);
        return product == null ? new ArrayList<>() : product.patterns;
    }

    private ProductPackages find(String pid) {
        for (ProductPackages product : products) {
            if (product.pid.equalsIgnoreCase(pid)) {
                return product;
            }
        }
        return null;
    }

    static class ProductPackages {
        String pid;
        List<LightPackageItem> packages = new ArrayList<>();
        List<LightPatternItem> patterns = new ArrayList<>();
    }
}
