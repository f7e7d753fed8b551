/*
 * Saves the app's catalogue lists as JSON files in the app's private files directory using Gson,
 * and reads them back. The lists are products, barcodes, product families, subfamilies and menu
 * categories. Each public save/load pair shares one fixed file name, so both names must stay in
 * step. Saves queue on one background thread and run in call order, while loads run at once on the
 * caller's thread. A load right after a save can therefore still read the earlier file. Public
 * loaders return an empty list instead of null when there is no file or no data.
 */
package com.example.bbc.modules;

import android.content.Context;

import com.example.bbc.dataModels.ProductFamily;
import com.example.bbc.dataModels.ProductSubfamily;
import com.example.bbc.dataModels.TileMenuCategories;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.dataModels.WSProductView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProductsLocal {

    /**
     * One thread keeps writes in submission order, so two saves of the same file cannot overlap.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Metodo generico per salvare qualsiasi data class in un file JSON
    private static <T> void saveToJsonFile(Context context, String fileName, T data) {
        executor.execute(() -> {
            Gson gson = new Gson();
            String json = gson.toJson(data);
            File file = new File(context.getFilesDir(), fileName);
            File partial = new File(context.getFilesDir(), fileName + ".tmp");
            // Written whole to a side file, then renamed over the old one, so each save fully
            // replaces the previous contents and a load reads either of them, never a part.
            try (FileWriter writer = new FileWriter(partial)) {
                writer.write(json);
                writer.close();
                partial.renameTo(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    // Metodo generico per caricare qualsiasi data class da un file JSON
    private static <T> T loadFromJsonFile(Context context, String fileName, Type typeOfT) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) return null;

        try (FileReader reader = new FileReader(file)) {
            Gson gson = new Gson();
            return gson.fromJson(reader, typeOfT);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Salva la lista di WSProductView su file JSON
    public static void saveAllProducts(Context context, List<WSProductView> wsProductViews) {
        saveToJsonFile(context, "products.json", wsProductViews);
    }

    // Carica la lista di WSProductView da file JSON
    public static List<WSProductView> loadAllProducts(Context context) {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds WSProductView
        // objects instead of generic maps.
        Type listType = new TypeToken<List<WSProductView>>(){}.getType();
        List<WSProductView> products = loadFromJsonFile(context, "products.json", listType);
        // A missing or empty file gives a new empty list, which callers may add to.
        return products != null ? products : new ArrayList<>();
    }

    // Salva la lista di WSBarcodeInfo su file JSON
    public static void saveAllBarcodesInfo(Context context, List<WSBarcodeInfo> wsBarcodeInfoList) {
        // Written to barcodes.json, the same name loadAllBarcodes reads.
        saveToJsonFile(context, "barcodes.json", wsBarcodeInfoList);
    }

    // Carica la lista di WSBarcodeInfo da file JSON
    public static List<WSBarcodeInfo> loadAllBarcodes(Context context) {
        Type listType = new TypeToken<List<WSBarcodeInfo>>(){}.getType();
        List<WSBarcodeInfo> barcodes = loadFromJsonFile(context, "barcodes.json", listType);
        return barcodes != null ? barcodes:new ArrayList<>();
    }

    public static void saveProductSubfamily(Context context, List<ProductSubfamily> productSubfamilies) {
        saveToJsonFile(context, "productSubfamilies.json", productSubfamilies);
    }

    public static List<ProductSubfamily> loadProductSubfamily(Context context) {
        // Same pattern as loadAllProducts, with productSubfamilies.json and ProductSubfamily
        // elements.
        Type listType = new TypeToken<List<ProductSubfamily>>(){}.getType();
        List<ProductSubfamily> subfamilies = loadFromJsonFile(context, "productSubfamilies.json", listType);
        return subfamilies != null ? subfamilies : new ArrayList<>();
    }

    public static void saveTileMenuCategories(Context context, List<TileMenuCategories> tileMenuCategories) {
        // Written to menuCategories.json, the same name loadTileMenuCategories reads.
        saveToJsonFile(context, "menuCategories.json", tileMenuCategories);
    }

    public static List<TileMenuCategories> loadTileMenuCategories(Context context) {
        Type listType = new TypeToken<List<TileMenuCategories>>(){}.getType();
        List<TileMenuCategories> categories = loadFromJsonFile(context, "menuCategories.json", listType);
        return categories != null ? categories : new ArrayList<>();
    }

    public static void saveProductFamily(Context context, List<ProductFamily> productFamilies) {
        saveToJsonFile(context, "productFamilies.json", productFamilies);
    }

    public static List<ProductFamily> loadProductFamily(Context context) {
        Type listType = new TypeToken<List<ProductFamily>>(){}.getType();
        List<ProductFamily> families = loadFromJsonFile(context, "productFamilies.json", listType);
        return families != null ? families : new ArrayList<>();
    }
}
