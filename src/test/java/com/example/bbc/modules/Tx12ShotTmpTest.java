package com.example.bbc.modules;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.AppTest;
import com.example.bbc.Screens;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.AddPaymentActivity;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.PaymentActivity;
import com.example.bbc.stubs.CardTerminal;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Tx12ShotTmpTest extends AppTest {
    static void dpng(Dialog d, String name) throws Exception {
        View root = d.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 900, root.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(900, root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("target/screens", name + ".png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        CardTerminal terminal = new CardTerminal(12346);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enablePaymentTerminal_preference", true)
                .putString("terminalIp_preference", "127.0.0.1").putString("terminalId_preference", "12345678").commit();
        terminal.decline("CARD DECLINED");
        service.set("PosPaymentTypes").add(JsonParser.parseString("{\"PosPaymentTypeId\": 2, \"PaymentIndex\": 2, \"Code\": \"CC1\", \"Name\": \"Card\", \"CategoryCode\": \"EFT\", \"IsEnabled\": true}"));
        signIn("demo", "demo");
        State.Instance.shoppingCart.netValue = 12.5;
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, new Intent(context, PaymentActivity.class).putExtra("TicketType", "Receipt")).setup().get();
        AddPaymentActivity addPayment = next(payment, AddPaymentActivity.class);
        RecyclerView types = addPayment.findViewById(R.id.rvPaymentTypes);
        waitUntil(() -> types.getAdapter().getItemCount() == 2);
        Screens.png(addPayment, "tx12_add");
        addPayment.onPaymentTypeSelected(State.Instance.payments.get(1));
        dpng(alert("Payment unsuccessful " + String.format("%-24s", "CARD DECLINED")), "tx12_declined");
        terminal.total = 2550;
        MainActivity main = drawerItem(next(signIn("demo", "demo"), MainActivity.class), R.id.reports);
        Screens.png(main, "tx12_reports");
        main.findViewById(R.id.btFiscalPrinterZReport).performClick();
        alert(main.getString(R.string.ExecutePaxTerminalSettlementConfirmation)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dpng(alert("Close POS session successful.\r\nEFT-POS Total Amount: 25.5\r\nHost Total Amount: 25.5"), "tx12_close");
        terminal.stop();
    }
}
