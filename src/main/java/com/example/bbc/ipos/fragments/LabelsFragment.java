/*
 * Lets the user choose a label type from a spinner, which is filled on each resume, and print a
 * label for the code in the field. printLabel checks the selection and the printer setting, then
 * sends a GetLabelForProductRequest with the store id, the trimmed code and the chosen type. On a
 * zero result code it passes the returned label text to print, which sends it to the Zebra printer
 * on a background thread. Service errors show as a toast; refused requests and printer failures
 * show as an alert.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.bbc.adapters.TextRowsAdapter;
import com.example.bbc.dataModels.GetLabelForProductRequest;
import com.example.bbc.dataModels.GetLabelForProductResponse;
import com.example.bbc.dataModels.LabelType;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.OperationListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.printers.ZebraLabelPrinter;
import com.example.bbc.utility.ThreadHelper;
import com.example.bbc.utility.Util;

/**
 * Start screen of the label app: a product's code typed or scanned (the device scanners type it
 * and press Enter), a label type, and the label the service makes for them printed on the label
 * printer set in the settings.
 */
public class LabelsFragment extends Fragment {

    Activity activity;
    EditText etBarcode;
    Spinner spLabelTypes;
    TextRowsAdapter<LabelType> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.setTitle(R.string.LabelsFragmentTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_labels, container, false);
        etBarcode = view.findViewById(R.id.etBarcode);
        spLabelTypes = view.findViewById(R.id.spLabelTypes);
        adapter = new TextRowsAdapter<>(activity, labelType -> labelType.Description);
        spLabelTypes.setAdapter(adapter);
        view.findViewById(R.id.btPrint).setOnClickListener(v -> printLabel());
        // Only the key down of Enter prints, so one press prints once. Returning true keeps that
        // Enter from reaching the field.
        etBarcode.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                printLabel();
                return true;
            }
            return false;
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner's items are taken from State.Instance.labelTypes after each load, not from
        // the callback's result.
        State.Instance.loadLabelTypes(activity, null, adapter.loader(result -> State.Instance.labelTypes));
    }

    private void printLabel() {
        int position = spLabelTypes.getSelectedItemPosition();
        // No type is selected, for example while the label types are still loading or none came
        // back.
        if (position < 0)
            return;
        // Stops before any request when the settings do not allow the label printer, and tells the
        // user why.
        if (!Settings.Instance.canUseLabelPrinter()) {
            Util.showSimpleAlert(activity, getString(R.string.SettingsLabelPrinter), getString(R.string.LabelsFragmentNoLabelPrinter));
            return;
        }
        GetLabelForProductRequest request = new GetLabelForProductRequest();
        request.StoreId = Settings.Instance.storeId;
        request.Barcode = etBarcode.getText().toString().trim();
        // The spinner position indexes adapter.items, the list the spinner shows.
        request.IdLabelType = adapter.items.get(position).IdLabelType;
        State.Instance.getLabelForProduct(activity, request, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                GetLabelForProductResponse response = (GetLabelForProductResponse) result;
                // A nonzero ResultCode means the service refused; its ResultMessage is shown and
                // nothing is printed.
                if (response.ResultCode != 0)
                    Util.showSimpleAlert(activity, getString(R.string.LabelsFragmentTitle), response.ResultMessage);
                else
                    print(response.Label);
            }

            @Override
            public void onError(String errorMessage) {
                Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
            }
        });
    }

    private void print(String label) {
        // Printing uses the address and port from the settings and runs off the UI thread;
        // onFinish then reports the outcome.
        ThreadHelper.runInBackground(new OperationListener() {
            @Override
            public void executedOperation() throws Exception {
                // The port is kept as text in the settings and is parsed to an integer for each
                // print.
                ZebraLabelPrinter.print(activity, Settings.Instance.labelPrinterAddress, Util.tryParseInteger(Settings.Instance.labelPrinterPort), label);
            }

            @Override
            public void onFinish(Exception exception) {
                if (exception != null) {
                    Util.showSimpleAlert(activity, getString(R.string.SettingsLabelPrinter), exception.getMessage());
                } else {
                    Util.showToastMessage(activity.getApplicationContext(), getString(R.string.LabelsFragmentPrinted), Toast.LENGTH_SHORT);
                    // The code is cleared only after a successful print, so a failed label can be
                    // tried again with the same code.
                    etBarcode.setText("");
                }
            }
        });
    }
}
