package com.example.bbc.ipos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bbc.dataModels.PrinterData;
import com.example.bbc.dataModels.PrinterInfo;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.ipos.R;
import com.example.bbc.utility.Util;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

/**
 * Picks the printer the settings screen asked for ("DeviceType" PRINTER or LABEL_PRINTER): the
 * user types its address and, for a receipt printer, picks its model. The result goes back as
 * "PrinterInfo" (target = address, name = model, from which the settings screen selects the
 * series) or as "LabelPrinter".
 */
public class DeviceDiscoverActivity extends BaseAppCompatActivity {

    String deviceType;
    EditText etDeviceAddress;
    TextView tvPrinterModel;
    Spinner spPrinterModel;
    Button btSelectDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_discover);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        deviceType = getIntent().getStringExtra("DeviceType");

        etDeviceAddress = findViewById(R.id.etDeviceAddress);
        tvPrinterModel = findViewById(R.id.tvPrinterModel);
        spPrinterModel = findViewById(R.id.spPrinterModel);
        btSelectDevice = findViewById(R.id.btSelectDevice);

        if ("PRINTER".equals(deviceType)) {
            setTitle(R.string.DeviceDiscoverActivityPrinter);
            // Receipt printers are addressed as the printer SDK expects, e.g. TCP:192.168.1.20.
            etDeviceAddress.setHint("TCP:192.168.1.20");
            ArrayAdapter<String> seriesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, PrinterData.series);
            seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spPrinterModel.setAdapter(seriesAdapter);
        } else {
            setTitle(R.string.GeneralLabelPrinterAddress);
            etDeviceAddress.setHint("192.168.1.30");
            tvPrinterModel.setVisibility(View.GONE);
            spPrinterModel.setVisibility(View.GONE);
        }

        btSelectDevice.setOnClickListener(v -> returnDevice());
    }

    private void returnDevice() {
        String address = etDeviceAddress.getText().toString().trim();
        if (address.isEmpty()) {
            Util.showToastMessage(getApplicationContext(), getString(R.string.GeneralInvalidInput), Toast.LENGTH_SHORT);
            return;
        }

        Intent result = new Intent();
        if ("PRINTER".equals(deviceType)) {
            PrinterInfo printerInfo = new PrinterInfo();
            printerInfo.target = address;
            printerInfo.name = (String) spPrinterModel.getSelectedItem();
            result.putExtra("PrinterInfo", printerInfo);
        } else {
            result.putExtra("LabelPrinter", new DiscoveredPrinter(address));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
