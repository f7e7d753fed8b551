/*
 * Describes one product container that is stored as a file, and reads and writes its rows. A file
 * name holds the title, date, export flag and type code, joined by underscores. The constructor
 * splits such a name, and getFilename joins the fields back the same way. readDetails and
 * writeDetails move detail rows to and from comma-separated lines in one shared column order:
 * barcode, quantity, valid flag, name, product code, price.
 */
package com.example.bbc.dataModels;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InvProductContainer implements Serializable {
    public static final char LINE_SEPARATOR = ',';
    /**
     * Title, date shaped as two digits, two digits and four digits joined by dashes, and a 0 or 1
     * flag, all joined by underscores; the new pattern adds a trailing type code.
     */
    public static final String FILENAME_PATTERN_OLD = "(.+)(_)(\\d{2}-\\d{2}-\\d{4})(_)(0|1)";
    public static final String FILENAME_PATTERN_NEW = FILENAME_PATTERN_OLD + "(_)(.+)";
    public static final int FILENAME_MIN_LENGTH = 14;

    private static final String TAG = "InvProductContainer";
    public Status status;
    public String title,
            date,
            productContainerTypeCode;
    public boolean isChecked = false;

    /**
     * Splits on underscore. Three parts give title, date and status; four also set the type code;
     * any other count leaves every field null. Example: T_D_0_X gives title T, date D,
     * NOT_EXPORTED, code X.
     */
    public InvProductContainer(String filename) {
        String[] arr = filename.split("_");
        if (arr.length == 3) {
            // Any value other than "0" counts as EXPORTED.
            status = arr[2].equals("0") ? Status.NOT_EXPORTED : Status.EXPORTED;
            date = arr[1];
            title = arr[0];
        } else if (arr.length == 4) {
            productContainerTypeCode = arr[3];
            status = arr[2].equals("0") ? Status.NOT_EXPORTED : Status.EXPORTED;
            date = arr[1];
            title = arr[0];
        }
    }

    public InvProductContainer(String title, String date, Status status) {
        this.title = title;
        this.date = date;
        this.status = status;
    }

    /**
     * Reads every non-blank line as a detail. Example: "123,2,1,Milk,P1,1.5" gives barcode 123,
     * quantity 2, valid, name Milk, code P1, price 1.5. A line "123,2,0" leaves name and code null
     * and price 0. Short or non-numeric lines throw, and the exception propagates.
     */
    public static List<InvProductContainerDetail> readDetails(File directory, String filename) throws Exception {
        List<InvProductContainerDetail> details = new ArrayList<>();

        File file = new File(directory, filename);
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.trim().isEmpty())
                    continue; // Skip empty lines

                // Limit -1 keeps trailing empty tokens, so a line ending in commas still counts
                // toward the six-column check.
                String[] tokens = line.split(",", -1);
                String barcode = tokens[0].trim();
                int quantity = Integer.parseInt(tokens[1].trim());
                boolean isValid = tokens[2].trim().equals("1");

                String name = null;
                String productCode = null;
                double price = 0;

                if (tokens.length >= 6) {
                    name = tokens[3].trim();
                    productCode = tokens[4].trim();
                    price = Double.parseDouble(tokens[5].trim());
                }

                details.add(new InvProductContainerDetail(barcode, quantity, name, productCode, price, isValid));
            }
        }

        return details;
    }

    /**
     * Overwrites the file with one line per detail, in the column order readDetails expects. Price
     * is written with Double's default text, so 1.5 stays "1.5".
     */
    public static void writeDetails(List<InvProductContainerDetail> details, File file) throws Exception {
        OutputStreamWriter out = null;
        FileOutputStream stream = null;

        try {
            stream = new FileOutputStream(file);
            out = new OutputStreamWriter(stream);

            for (InvProductContainerDetail detail : details) {
                // Dropping commas keeps the column count stable on reread; accented letters are
                // dropped too. Name must be non-null here.
                String name = detail.Name.replaceAll(
                        "[^a-zA-Z0-9\\s]", ""); // Keep only letters, digits and whitespace
                String isValid = detail.IsValid ? "1" : "0";

                // Append each piece of info with the separator
                String line = detail.Barcode +
                        LINE_SEPARATOR +
                        detail.Quantity +
                        LINE_SEPARATOR +
                        isValid +
                        LINE_SEPARATOR +
                        name +
                        LINE_SEPARATOR +
                        detail.ProductCode +
                        LINE_SEPARATOR +
                        detail.Price +
                        System.lineSeparator();

                out.write(line);
            }
        } finally {
            try {
                // Closing the writer first flushes its buffered characters; a close error is only
                // logged, not rethrown.
                if (out != null) out.close();
                if (stream != null) stream.close();
            } catch (IOException e) {
                Log.e(TAG, "writeDetails: Error closing streams: " + e.getMessage());
            }
        }
    }

    /**
     * Always joins four parts. Example: title T, date D, NOT_EXPORTED, code X gives "T_D_0_X". A
     * null type code appears as the text "null".
     */
    public String getFilename() {
        // Only NOT_EXPORTED maps to "0", so a null status also writes "1".
        String isExported = status == Status.NOT_EXPORTED ? "0" : "1";
        return title + "_" + date + "_" + isExported + "_" + productContainerTypeCode;
    }

    public enum Status {EXPORTED, NOT_EXPORTED}
}
