package com.example.bbc.ipos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.example.bbc.dataModels.Contact;
import com.example.bbc.dataModels.InvoiceRequest;
import com.example.bbc.dataModels.Movement;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnPrintListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.databinding.ActivityInvoiceBinding;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The invoice of a receipt ("Receipt"; "Contact", the customer it is made out to) as a PDF: an
 * invoiced receipt's invoice is read from the service, otherwise the service makes it. E-mail
 * sends the PDF to a mail app, print hands it to the system's print service, print on printer
 * prints the invoice of the receipt's rows on the set receipt printer.
 */
public class InvoiceActivity extends BaseAppCompatActivity {

    ActivityInvoiceBinding binding;
    Receipt receipt;
    Contact contact;
    byte[] document;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityInvoiceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.GeneralInvoice);

        receipt = (Receipt) getIntent().getSerializableExtra("Receipt");
        contact = (Contact) getIntent().getSerializableExtra("Contact");

        binding.btEmail.setOnClickListener(v -> email());
        binding.btPrint.setOnClickListener(v -> print());
        binding.btPrintOnPrinter.setOnClickListener(v -> printOnPrinter());

        OnRequestListener loaded = new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                document = (byte[]) result;
                binding.pdfView.fromBytes(document).load();
                loadReceipt();
            }

            @Override
            public void onError(String message) {
                Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
            }
        };
        if (receipt.InvoiceNumber != null) {
            State.Instance.loadInvoice(this, receipt.ReceiptId.toString(), loaded);
        } else {
            State.Instance.createInvoiceReport(this, new InvoiceRequest(receipt.ReceiptId, contact.ContactId), loaded);
        }
    }

    /**
     * The receipt as the service holds it once invoiced: its invoice number and payments.
     */
    private void loadReceipt() {
        State.Instance.loadReceipt(this, receipt.ReceiptId.toString(), new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                if (result != null) {
                    receipt = (Receipt) result;
                    setTitle(getString(R.string.GeneralInvoice) + " " + receipt.InvoiceNumber);
                }
            }

            @Override
            public void onError(String message) {
                Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
            }
        });
    }

    private void email() {
        try {
            File file = new File(getCacheDir(), "invoice.pdf");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(document);
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                    .putExtra(Intent.EXTRA_SUBJECT, getTitle().toString())
                    .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (contact != null && contact.Email != null) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.Email});
            }
            startActivity(Intent.createChooser(intent, getString(R.string.GeneralShareTo)));
        } catch (IOException e) {
            Util.showToastMessage(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    private void print() {
        String name = getTitle().toString();
        ((PrintManager) getSystemService(PRINT_SERVICE)).print(name, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback, Bundle extras) {
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(name + ".pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                try (OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    out.write(document);
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }
        }, null);
    }

    /**
     * The printer prints an invoice from a cart: the receipt's rows, read from the service, make it up.
     */
    private void printOnPrinter() {
        if (Settings.Instance.printer == null) {
            Util.showSimpleAlert(this, getString(R.string.GeneralError), getString(R.string.NotConnectedPOSorPrinter));
            return;
        }
        State.Instance.loadMovements(this, receipt.ReceiptId.toString(), new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                ShoppingCart cart = new ShoppingCart();
                for (Movement movement : (List<Movement>) result) {
                    ShoppingCartItem item = new ShoppingCartItem();
                    item.barcodeInfo = movement.BarcodeInfo;
                    item.quantity = movement.Quantity;
                    item.netRowValue = movement.NetRowValueVatIncluded;
                    cart.cartItems.add(item);
                }
                cart.netValue = receipt.getTotalAmount();
                Settings.Instance.printer.printInvoice(InvoiceActivity.this, cart, new OnPrintListener() {
                    @Override
                    public void onSuccess() {
                        Util.showToastMessage(getApplicationContext(), getString(R.string.GeneralSucceed), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(String message) {
                        Util.showSimpleAlert(InvoiceActivity.this, getString(R.string.GeneralError), message);
                    }
                }, contact, receipt, true);
            }

            @Override
            public void onError(String message) {
                Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
            }
        });
    }
}
