package com.example.bbc.dataModels;

/**
 * Epson non-fiscal printer models. The position of a model in series is its ePOS2 series
 * constant, and every name ends in " Series" (7 characters) so the model part can be matched
 * against a discovered printer's name.
 */
public class PrinterData {

    /**
     * Index i here, fonts[i] and the indexes in InsufficientPaperWidthPrintersIndex all refer to
     * the same model, so a new model must take the same index in every array. Cutting the
     * 7-character suffix gives the model part: "TM-m30II Series" gives "TM-m30II". Some model
     * parts are prefixes of others (TM-m30 of TM-m30II, TM-T83 of TM-T83III), so a prefix match
     * can hit the shorter one.
     */
    public static final String[] series = {
            "TM-m10 Series",
            "TM-m30 Series",
            "TM-P20 Series",
            "TM-P60 Series",
            "TM-P60II Series",
            "TM-P80 Series",
            "TM-T20 Series",
            "TM-T60 Series",
            "TM-T70 Series",
            "TM-T81 Series",
            "TM-T82 Series",
            "TM-T83 Series",
            "TM-T88 Series",
            "TM-T90 Series",
            "TM-T90KP Series",
            "TM-U220 Series",
            "TM-U330 Series",
            "TM-L90 Series",
            "TM-H6000 Series",
            "TM-T83III Series",
            "TM-T100 Series",
            "TM-m30II Series",
            "TS-100 Series",
            "TM-m50 Series"
    };

    /**
     * Characters per line of each font (font A, font B) for the series at the same index:
     * 58 mm models 32/42, 80 mm models at 180 dpi 42/56, at 203 dpi 48/64, impact models 40/42.
     */
    public static final int[][] fonts = {
            {32, 42},   // TM-m10
            {48, 64},   // TM-m30
            {32, 42},   // TM-P20
            {32, 42},   // TM-P60
            {32, 42},   // TM-P60II
            {48, 64},   // TM-P80
            {48, 64},   // TM-T20
            {42, 56},   // TM-T60
            {42, 56},   // TM-T70
            {48, 64},   // TM-T81
            {48, 64},   // TM-T82
            {48, 64},   // TM-T83
            {42, 56},   // TM-T88
            {42, 56},   // TM-T90
            {42, 56},   // TM-T90KP
            {40, 42},   // TM-U220
            {40, 42},   // TM-U330
            {48, 64},   // TM-L90
            {42, 56},   // TM-H6000
            {48, 64},   // TM-T83III
            {48, 64},   // TM-T100
            {48, 64},   // TM-m30II
            {48, 64},   // TS-100
            {48, 64}    // TM-m50
    };

    /**
     * Series whose 58 mm paper is too narrow for the shopping cart barcode.
     */
    public static final int[] InsufficientPaperWidthPrintersIndex = {0, 2, 3, 4};
}
