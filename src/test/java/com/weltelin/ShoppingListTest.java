/*
 * Exercises the shopping-list screens reached from Home's menu: the lists screen, the categories
 * screen and one list's items and cart. Each test builds a fresh Home through TestSupport.home and
 * opens ShoppingListActivity from the menu entry, which starts with no lists. Dialogs are filled
 * through their views and submitted with btnAddItem, and confirmations go through confirm, which
 * taps the latest alert's positive button and drains the main looper. Several tests write items
 * straight into the app's SQLite file through DatabaseAdapter before opening ShopListActivity,
 * then check which list's items the rows show, how rows recycle while scrolling, and how many
 * connections stay open.
 */
package com.weltelin;

import static com.weltelin.TestSupport.click;
import static com.weltelin.TestSupport.row;
import static com.weltelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.weltelin.database.DatabaseAdapter;
import com.weltelin.items.ShoppingList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    /**
     * Built in openFromHome before each test; its list, sl, dropDownMenu and action views are read
     * straight off the activity.
     */
    ShoppingListActivity lists;

    @Before
    public void openFromHome() {
        lists = TestSupport.menu(TestSupport.home(), "shopping lists", ShoppingListActivity.class).get();
    }

    /**
     * Returns the dialog so callers can check whether it stayed open, as it does when the name is
     * empty.
     */
    private Dialog addListDialog(String name, String notes) {
        lists.findViewById(R.id.createNew).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.itemName)).setText(name);
        ((EditText) dialog.findViewById(R.id.notes)).setText(notes);
        dialog.findViewById(R.id.btnAddItem).performClick();
        return dialog;
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted before counts are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAreCreatedTickedAndTheTickedOnesDeleted() {
        assertEquals(0, lists.list.getCount());
        ((ViewGroup) lists.findViewById(R.id.topBar)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, lists.dropDownMenu.getVisibility());
        // A list with a name closes its dialog.
        assertFalse(addListDialog("weekly", "market on saturday").isShowing());
        addListDialog("party", "for sunday");
        assertEquals(2, lists.list.getCount());
        assertEquals("market on saturday", text(row(lists.list, 0), R.id.listNotes));

        // checkAll sets isCheck on both ShoppingList entries in sl, and unCheckAll clears both.
        lists.checkAll.performClick();
        assertTrue(lists.sl.get(0).isCheck && lists.sl.get(1).isCheck);
        lists.unCheckAll.performClick();
        assertFalse(lists.sl.get(0).isCheck || lists.sl.get(1).isCheck);

        // Ticking only the second row and deleting, once confirmed, removes just that list and
        // leaves the first.
        row(lists.list, 1).findViewById(R.id.checkBox).performClick();
        lists.deleteList.performClick();
        assertEquals("Do you want to remove this?", TestSupport.alertMessage());
        confirm();
        assertEquals(1, lists.list.getCount());
        assertEquals("weekly", text(row(lists.list, 0), R.id.listName));
    }

    @Test
    public void anEmptyListNameIsRefused() {
        Dialog dialog = addListDialog("", "market on saturday");
        assertEquals("Please fill out the required field/s", TestSupport.alertMessage());
        assertTrue(dialog.isShowing());
        assertEquals(0, lists.list.getCount());
        // Only the empty name field turns red; the notes field keeps its green background,
        // identified by the drawable resource it was created from.
        assertEquals(R.drawable.shopping_edit_text_red,
                shadowOf(dialog.findViewById(R.id.itemName).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shopping_rounded_light_green,
                shadowOf(dialog.findViewById(R.id.notes).getBackground()).getCreatedFromResId());
    }

    @Test
    public void categoriesAreAddedAndDeleted() {
        lists.manageCategories.performClick();
        ShoppingListCategoryActivity categories = TestSupport.start(lists, ShoppingListCategoryActivity.class);
        assertEquals(4, categories.list.getCount());

        // An empty category name gets the same alert as an empty list name, and the count stays at
        // four.
        click(categories, "add");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnAddItem).performClick();
        assertEquals("Please fill out the required field/s", TestSupport.alertMessage());
        assertEquals(4, categories.list.getCount());
        ((EditText) dialog.findViewById(R.id.categoryText)).setText("bakery");
        dialog.findViewById(R.id.btnAddItem).performClick();
        assertEquals(5, categories.list.getCount());
        assertEquals("bakery", text(row(categories.list, 4), R.id.categoryName));

        // Deleting the first row, once confirmed, leaves four rows with dairy first.
        row(categories.list, 0).findViewById(R.id.catDelete).performClick();
        confirm();
        assertEquals(4, categories.list.getCount());
        assertEquals("dairy", text(row(categories.list, 0), R.id.categoryName));
    }

    @Test
    public void oneListsItemsGoToTheCartAndBackAndAreEditedAndDeleted() {
        addListDialog("weekly", "market on saturday");
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
        // An item under list id 77 is inserted so the end of the test can check that deleting this
        // list's item leaves it alone.
        db.insertItems("77", "another list's bread", "1", "pc", "1", "");
        ShoppingList weekly = lists.sl.get(0);

        // The tapped row passes its listID to ShopListActivity, which shows only that list's
        // items, so it starts with zero rows though the table holds one item.
        shadowOf(lists.list).performItemClick(0);
        Intent next = shadowOf(lists).getNextStartedActivity();
        assertEquals(weekly.listID, next.getStringExtra("listID"));
        ShopListActivity items = Robolectric.buildActivity(ShopListActivity.class, next).setup().get();
        assertEquals("weekly", items.listTitle.getText().toString());
        assertEquals(0, items.itemsList.getCount() + items.cartList.getCount());

        click(items, "add item");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.itemName)).setText("brown rice");
        // Two taps on addQuantity make the quantity that the edit dialog later shows as 3.
        dialog.findViewById(R.id.addQuantity).performClick();
        dialog.findViewById(R.id.addQuantity).performClick();
        ((Spinner) dialog.findViewById(R.id.category)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.notes)).setText("2 kg bags");
        dialog.findViewById(R.id.btnAddItem).performClick();
        assertEquals(1, items.itemsList.getCount());
        assertEquals("brown rice", text(row(items.itemsList, 0), R.id.list_content2));

        // Checking an item moves it from itemsList to cartList, and checking it in the cart moves
        // it back.
        row(items.itemsList, 0).findViewById(R.id.shoppingCheck).performClick();
        assertEquals(0, items.itemsList.getCount());
        assertEquals("brown rice", text(row(items.cartList, 0), R.id.itemName));
        row(items.cartList, 0).findViewById(R.id.shoppingCheck).performClick();
        assertEquals(0, items.cartList.getCount());
        assertEquals(1, items.itemsList.getCount());

        // The edit dialog reopens with the stored quantity and category, and changing only the
        // name keeps the notes.
        row(items.itemsList, 0).findViewById(R.id.editItem).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("3", ((EditText) dialog.findViewById(R.id.quantity)).getText().toString());
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.category)).getSelectedItemPosition());
        ((EditText) dialog.findViewById(R.id.itemName)).setText("white rice");
        dialog.findViewById(R.id.btnAddItem).performClick();
        assertEquals("white rice", text(row(items.itemsList, 0), R.id.list_content2));
        assertEquals("2 kg bags", text(row(items.itemsList, 0), R.id.note));

        row(items.itemsList, 0).findViewById(R.id.deleteItem).performClick();
        confirm();
        assertEquals(0, items.itemsList.getCount());
        // Only this list's item is deleted, so the other list's item is the one row left in the
        // table.
        assertEquals("another list's bread", db.getItems().get(0).itemName);
        assertEquals(1, db.getItems().size());
    }

    @Test
    public void rebuildingOneListsRowsOpensNoMoreDatabases() {
        addListDialog("weekly", "market on saturday");
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
        for (String name : Arrays.asList("rice", "eggs", "tofu")) {
            db.insertItems(lists.sl.get(0).listID, name, "1", "pc", "1", "");
        }
        // Closing this connection keeps it out of the count taken below.
        db.close();
        shadowOf(lists.list).performItemClick(0);
        ShopListActivity items = TestSupport.start(lists, ShopListActivity.class);
        // Checking a row rebuilds the item rows, and the number of open connections to the file
        // must be the same after as before.
        long open = openDatabases();

        row(items.itemsList, 0).findViewById(R.id.shoppingCheck).performClick();
        assertEquals(open, openDatabases());
        assertEquals(2, items.itemsList.getCount());
    }

    /** The databases this app holds open now. */
    private static long openDatabases() {
        // getActiveDatabases is a hidden static method, reached by reflection; the result is
        // narrowed to open handles on the app's own file.
        ArrayList<SQLiteDatabase> all = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        String path = RuntimeEnvironment.getApplication().getDatabasePath("WelteLin3.sqlite").getPath();
        return all.stream().filter(d -> d.isOpen() && d.getPath().equals(path)).count();
    }

    @Test
    public void aLongListShowsEachItemOnceWhileScrollingAndATapActsOnTheScrolledInRow() {
        addListDialog("weekly", "market on saturday");
        List<String> names = Arrays.asList("rice", "bananas", "carrots", "oats", "honey", "garlic",
                "apples", "oat milk", "brown rice", "eggs", "tofu", "ginger");
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
        for (String name : names) {
            db.insertItems(lists.sl.get(0).listID, name, "1", "pc", "1", "");
        }
        shadowOf(lists.list).performItemClick(0);
        ShopListActivity items = TestSupport.start(lists, ShopListActivity.class);
        ListView list = items.itemsList;
        shadowOf(Looper.getMainLooper()).idle();
        // Fewer rows are laid out than there are items, so the list recycles row views while
        // scrolling.
        assertTrue(list.getChildCount() < names.size());

        List<String> shown = new ArrayList<String>();
        // Each pass checks that every visible row shows the name at its adapter position, so a
        // recycled row still showing an old name fails, then scrolls by one row height.
        while (shown.size() < names.size()) {
            for (int i = 0; i < list.getChildCount(); i++) {
                String name = text(list.getChildAt(i), R.id.list_content2);
                assertEquals(names.get(list.getFirstVisiblePosition() + i), name);
                if (!shown.contains(name)) {
                    shown.add(name);
                }
            }
            list.scrollListBy(list.getChildAt(0).getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(names, shown);

        // Scrolled to the end, the last visible row is ginger, and tapping its check box must move
        // ginger, not the item that row once showed, into the cart.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.shoppingCheck).performClick();
        assertEquals("ginger", text(row(items.cartList, 0), R.id.itemName));
    }
}
