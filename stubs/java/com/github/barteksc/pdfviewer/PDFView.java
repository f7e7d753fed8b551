// Stand-in for the barteksc PDF viewer's PDFView: a plain View placed in layouts that takes the PDF
// document the app hands it (fromBytes(...).load()) and keeps it; it renders nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {
    private byte[] document;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds the document until load() hands it to the view.
     */
    public class Configurator {
        private final byte[] bytes;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        public void load() {
            document = bytes;
            invalidate();
        }
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    /**
     * The document last loaded, or null.
     */
    public byte[] getDocument() {
        return document;
    }
}
