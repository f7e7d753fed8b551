/*
 * Robolectric tests cover the tables screen: rooms and their table cards; opening free, busy and
 * locked tables; moving a whole order or chosen items to another table; editing tables; and a
 * stopped service. UI state is read through card, which polls the tables grid under any root,
 * including a popup's dialog window. Stored state is read from the service's DiningTables set,
 * where each table's order is a JSON string in ProductsJson. Opening a table is checked from the
 * intent the tables screen starts, and tests that need the cart build ShoppingCartActivity from
 * that intent. As the assertions use them, T1, T2, Terrace 1 and T3 have ids 1 to 4.
 */
package com.example.bbc.ipos.fragments;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.ShoppingCartActivity;
import com.example.bbc.ipos.activities.TablesManagementActivity;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class TablesFragmentTest extends AppTest {

    private MainActivity tables() {
        MainActivity main = next(signIn("demo", "demo"), MainActivity.class);
        // Waiting for T1's card ensures the grid has loaded before any test uses the screen.
        card(main.getWindow().getDecorView(), "T1", null);
        return main;
    }

    /** The card of the named table once the tables grid under root shows it (with that total, unless null). */
    private static View card(View root, String name, Double total) {
        View[] found = new View[1];
        waitUntil(() -> {
            ViewGroup grid = root.findViewById(R.id.recyclerViewTables);
            // The grid may not be in the tree yet, hence the null check. Only the grid's current
            // child views are searched, and a later match overwrites an earlier one.
            for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                View card = grid.getChildAt(i);
                TextView info = card.findViewById(R.id.tvTableInfo);
                // When a total is given, the info line must be visible and show that price in Util
                // format, e.g. 5.0 for T2. A null total accepts any card with the name, busy or
                // free.
                if (name.equals(text(card, R.id.tvTableName)) && (total == null
                        || info.getVisibility() == View.VISIBLE && Util.getPriceString(total).equals(info.getText().toString()))) {
                    found[0] = card;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private JsonObject table(int id) {
        for (JsonElement table : service.set("DiningTables")) {
            if (table.getAsJsonObject().get("DiningTableId").getAsInt() == id) return table.getAsJsonObject();
        }
        return null;
    }

    private List<String> rows(int id) {
        List<String> names = new ArrayList<>();
        // ProductsJson is a string holding JSON, so it is parsed before cartItems is read. Names
        // come back in cart order.
        JsonObject cart = JsonParser.parseString(table(id).get("ProductsJson").getAsString()).getAsJsonObject();
        cart.getAsJsonArray("cartItems").forEach(row -> names.add(row.getAsJsonObject().getAsJsonObject("barcodeInfo").get("Name").getAsString()));
        return names;
    }

    /** Taps the card; gives the cart's intent once the tables screen starts it. */
    private static Intent open(MainActivity main, String name) {
        card(main.getWindow().getDecorView(), name, null).performClick();
        Intent[] started = new Intent[1];
        // Robolectric records started intents instead of launching them, so the intent is polled
        // from the shadow.
        waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ShoppingCartActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void roomsAndTheirTablesWithTheirState() {
        MainActivity main = tables();
        ViewGroup rooms = main.findViewById(R.id.DiningTableLocationsContainer);
        // Room buttons appear in order, Dining room first. Tapping the second, Terrace, leaves
        // only its one table in the grid.
        assertEquals("Dining room", ((Button) rooms.getChildAt(0)).getText().toString());
        assertEquals("Terrace", ((Button) rooms.getChildAt(1)).getText().toString());
        View root = main.getWindow().getDecorView();
        // A free table hides its info line, a busy one shows its total, and a locked one shows the
        // lock icon.
        assertEquals(View.GONE, card(root, "T1", null).findViewById(R.id.tvTableInfo).getVisibility());
        card(root, "T2", 5.0);
        assertEquals(View.VISIBLE, card(root, "T3", null).findViewById(R.id.ivLock).getVisibility());
        rooms.getChildAt(1).performClick();
        card(root, "Terrace 1", null);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.recyclerViewTables)).getChildCount());
    }

    @Test
    public void freeTableOpensAnEmptyCart() {
        Intent intent = open(tables(), "T1");
        assertEquals(1, intent.getIntExtra("diningTableId", 0));
        assertEquals(1, State.Instance.currentDiningTable.DiningTableId);
        assertTrue(State.Instance.shoppingCart.cartItems.isEmpty());
        // Opening a free table does not mark it occupied. ShoppingCartFragmentTest sees that flag
        // turn true only once a product is added.
        assertFalse(table(1).get("IsOccupied").getAsBoolean());
    }

    @Test
    public void busyTableOpensItsSavedOrder() {
        Intent intent = open(tables(), "T2");
        assertEquals(2, intent.getIntExtra("diningTableId", 0));
        // T2's saved order is loaded into the shared State cart: Espresso then Water, with a net
        // value of 5.0.
        assertEquals("Espresso", State.Instance.shoppingCart.cartItems.get(0).barcodeInfo.Name);
        assertEquals("Water", State.Instance.shoppingCart.cartItems.get(1).barcodeInfo.Name);
        assertEquals(5.0, State.Instance.shoppingCart.netValue, 0.001);
    }

    /** The dialog fragment of the type the cart's menu showed. */
    private static <T> T shown(Activity activity, Class<T> type) {
        Object[] found = new Object[1];
        // Takes the first of the activity's fragments that is an instance of the wanted type.
        waitUntil(() -> (found[0] = activity.getFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().orElse(null)) != null);
        return type.cast(found[0]);
    }

    @Test
    public void moveTheOrderToAnotherTable() {
        MainActivity main = tables();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, open(main, "T2")).setup().get();
        shadowOf(cart).clickMenuItem(R.id.menuMoveTable);
        MoveTablePopupFragment popup = shown(cart, MoveTablePopupFragment.class);
        // The dialog is awaited before its window is searched.
        waitUntil(() -> popup.getDialog() != null);
        // The popup shows table cards too, so card finds T1 under the dialog's own window.
        card(popup.getDialog().getWindow().getDecorView(), "T1", null).performClick();
        // Choosing a target opens a cart for table 1 with the whole order. The saved rows move
        // from table 2 to table 1, and the occupied flags swap.
        ShoppingCartActivity moved = next(cart, ShoppingCartActivity.class);
        assertEquals(1, moved.getIntent().getIntExtra("diningTableId", 0));
        ShoppingCartFragmentTest.find(cartWith(moved, 5.0).getView(), "Water");
        assertEquals(List.of("Espresso", "Water"), rows(1));
        assertEquals(List.of(), rows(2));
        assertTrue(table(1).get("IsOccupied").getAsBoolean() && !table(2).get("IsOccupied").getAsBoolean());
        moved.onBackPressed();
        View root = next(moved, MainActivity.class).getWindow().getDecorView();
        card(root, "T1", 5.0);
        assertEquals(View.GONE, card(root, "T2", null).findViewById(R.id.tvTableInfo).getVisibility());
    }

    @Test
    public void lockedTableInTheMovePopupLeavesTheOpenOne() {
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, open(tables(), "T2")).setup().get();
        shadowOf(cart).clickMenuItem(R.id.menuMoveTable);
        MoveTablePopupFragment popup = shown(cart, MoveTablePopupFragment.class);
        waitUntil(() -> popup.getDialog() != null);
        // T3 (id 4) is locked, so choosing it brings up the DiningTableUsed alert. After the alert
        // is confirmed and the popup is left, the cart still saves to table 2.
        card(popup.getDialog().getWindow().getDecorView(), "T3", null).performClick();
        alert(context.getString(R.string.DiningTableUsed)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        popup.getDialog().onBackPressed();
        // The added product (Cola, 2.5) lifts the total from 5.0 to 7.5 and appends Cola to table
        // 2's saved rows, while T3 stays free.
        cartWith(cart, 7.5, "8001234567892");
        waitUntil(() -> rows(2).equals(List.of("Espresso", "Water", "Cola")));
        assertFalse(table(4).get("IsOccupied").getAsBoolean());
    }

    @Test
    public void moveChosenItemsToAnotherTable() {
        MainActivity main = tables();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, open(main, "T2")).setup().get();
        // The first menuMoveItems tap starts selection mode and tapping Water selects it. The
        // second menuMoveItems tap then opens the move list for the selection.
        shadowOf(cart).clickMenuItem(R.id.menuMoveItems);
        ShoppingCartFragmentTest.tap(ShoppingCartFragmentTest.find(cart.getWindow().getDecorView(), "Water"));
        shadowOf(cart).clickMenuItem(R.id.menuMoveItems);
        MoveItemsFragment moveItems = shown(cart, MoveItemsFragment.class);
        waitUntil(() -> moveItems.getView() != null);
        ListView list = moveItems.getView().findViewById(R.id.lvDiningTables);
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) offered.add(list.getItemAtPosition(i));
        // Targets are listed as "room - table", and the cart's own table is left out.
        assertFalse(offered.contains("Dining room - T2"));
        int row = offered.indexOf("Terrace - Terrace 1");
        // The row index serves as both position and id, which picks Terrace 1 (id 3).
        list.performItemClick(null, row, row);
        // Moving Water leaves T2 at 3.0, so Water accounts for 2.0 of the 5.0. That 2.0 is the
        // total the Terrace 1 card shows later.
        waitUntil(() -> table(3).get("IsOccupied").getAsBoolean() && table(2).get("TotalPrice").getAsDouble() == 3.0);
        assertEquals(List.of("Water"), rows(3));
        assertEquals(List.of("Espresso"), rows(2));
        assertEquals(List.of("Espresso"), List.of(State.Instance.shoppingCart.cartItems.get(0).barcodeInfo.Name));
        waitUntil(() -> !((ShoppingCartFragment) cart.getFragmentManager().findFragmentById(R.id.content_frame)).adapter.isSelectionMode);
        cart.onBackPressed();
        MainActivity back = next(cart, MainActivity.class);
        card(back.getWindow().getDecorView(), "T2", 3.0);
        ((ViewGroup) back.findViewById(R.id.DiningTableLocationsContainer)).getChildAt(1).performClick();
        card(back.getWindow().getDecorView(), "Terrace 1", 2.0);
    }

    @Test
    public void lockedTableSaysSoAndUnlocksWithThePassword() {
        MainActivity main = tables();
        View root = main.getWindow().getDecorView();
        // A plain tap on a locked table only shows DiningTableUsed and starts no cart.
        card(root, "T3", null).performClick();
        alert(context.getString(R.string.DiningTableUsed));
        assertNull(shadowOf(main).getNextStartedActivity());
        // A long press asks for a password. Once it is accepted, LockTime is removed from table 4
        // and the lock icon hides.
        card(root, "T3", null).performLongClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog password = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.editText)).setText("4444");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !table(4).has("LockTime"));
        waitUntil(() -> card(root, "T3", null).findViewById(R.id.ivLock).getVisibility() == View.GONE);
    }

    @Test
    public void editModeAddsRenamesAndDeletesTables() {
        MainActivity main = tables();
        ((View) main.findViewById(R.id.editTablesBadge).getParent()).performClick();
        TablesManagementActivity edit = next(main, TablesManagementActivity.class);
        View root = edit.getWindow().getDecorView();
        // The "+" card adds a table, and its name dialog's view is the EditText itself. The new
        // table gets id 5 and location 1.
        card(root, "+", null).performClick();
        AlertDialog name = alert(context.getString(R.string.DiningTablesEditTableNameTitle));
        ((EditText) shadowOf(name).getView()).setText("T9");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> table(5) != null);
        assertEquals("T9", table(5).get("Name").getAsString());
        assertEquals(1, table(5).get("DiningTableLocationId").getAsInt());

        // Tapping a card in edit mode renames the table. A long press asks to confirm deletion
        // instead.
        card(root, "T1", null).performClick();
        AlertDialog rename = alert(context.getString(R.string.DiningTablesEditTableNameTitle));
        ((EditText) shadowOf(rename).getView()).setText("T1b");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> table(1).get("Name").getAsString().equals("T1b"));

        card(root, "T9", null).performLongClick();
        alert(context.getString(R.string.DiningTablesConfirmDeleteTitle)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> table(5) == null);
        card(root, "T1b", null);
    }

    @Test
    public void tableTappedWhileTheServiceIsDownSaysSo() {
        MainActivity main = tables();
        // With the service stopped, tapping a table shows a connection alert instead of opening
        // it.
        service.stop();
        card(main.getWindow().getDecorView(), "T1", null).performClick();
        alert("Could not load dining table info. Check your internet connection and try again.");
    }
}
