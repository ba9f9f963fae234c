/*
 * Robolectric tests for the main entry list: entries are made through the edit form, then the
 * RecyclerView rows, the search box and the type filter popup are checked by their shown titles.
 * Rows are ordered by the stored sort key and show the decrypted title, the description with line
 * breaks flattened, a date subtitle, a coloured letter icon and a type icon. Row reads go through
 * titles() or row() after idling the main looper, so that updates after a save, a search or a
 * filter are laid out first. One test binds an unencrypted entry to a row holder to show that
 * plain values are displayed too.
 */
package com.melridor.manager.view;

import static com.melridor.manager.crypto.EntryCrypto.decryptWithMasterPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melridor.manager.R;
import com.melridor.manager.adapter.EntryViewHolder;
import com.melridor.manager.databinding.EntryViewRowBinding;
import com.melridor.manager.databinding.ListBinding;
import com.melridor.manager.model.Entries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryListTest extends AppFlow {
    /**
     * Saves in the order Web, Bank, mail, so the order checked later comes from sorting and not
     * from insertion.
     */
    private static MainActivity threeEntries() {
        MainActivity main = save(fill(form(login()), "Web", "Website", "first\r\n\nsecond"));
        main = save(fill(form(main), "Bank", "Bank Account", "savings"));
        return save(fill(form(main), "mail", "Email", "inbox"));
    }

    /**
     * Reads only the rows currently attached as RecyclerView children, in on-screen order.
     */
    private static List<String> titles(MainActivity main) {
        idle();
        ListBinding list = binding(main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            titles.add(row(main, i).titleView.getText().toString());
        }
        return titles;
    }

    @Test
    public void listShowsEntriesBySortKeyWithTheirValues() {
        MainActivity main = threeEntries();
        // SRT ordering: "Ban" < "Web" < "mai" (upper case sorts before lower case)
        assertEquals(List.of("Bank", "Web", "mail"), titles(main));

        EntryViewRowBinding web = row(main, 1);
        // The three line-break characters in "first\r\n\nsecond" come out as the two spaces in
        // "first  second".
        assertEquals("first  second", web.detailView.getText().toString());
        // Subtitle is a leading space, a day number with its ordinal suffix, then a three-letter
        // capitalised month name.
        assertTrue(web.subtitleView.getText().toString().matches(" \\d{1,2}(st|nd|rd|th) [A-Z][a-z]{2}"));
        // The letter icon's fields are read by reflection: it holds "W", the title's first letter,
        // drawn on a circle in the entry's default green.
        View letter = ((ViewGroup) web.getRoot().findViewById(R.id.row_icon)).getChildAt(0);
        assertEquals("W", ReflectionHelpers.getField(letter, "letter"));
        Paint circle = ReflectionHelpers.getField(letter, "circlePaint");
        assertEquals(ContextCompat.getColor(main, R.color.ColorGreen500), circle.getColor());

        // Website, Bank Account and Email rows each get their own type drawable, compared by the
        // resource id it was created from.
        assertEquals(R.drawable.ic_public_black_24, typeIcon(web));
        assertEquals(R.drawable.ic_account_16, typeIcon(row(main, 0)));
        assertEquals(R.drawable.ic_email_24dp, typeIcon(row(main, 2)));

        // The row click passes the entry still encrypted in EXTRA_ENTRY, so the title has to be
        // decrypted to compare it.
        web.rowContainer.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Web", decryptWithMasterPassword(
                ((Entries) detail.getSerializableExtra("EXTRA_ENTRY")).getDataTitle()));
    }

    /**
     * Takes the icon as the second child of the detail text's parent, so a change to that layout
     * breaks this lookup.
     */
    private static int typeIcon(EntryViewRowBinding row) {
        ImageView icon = (ImageView) ((ViewGroup) row.detailView.getParent()).getChildAt(1);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void reusedRowShowsAPlainEntryAsItIs() {
        MainActivity main = save(fill(form(login()), "Bank", "Bank Account", "savings"));
        idle();
        Entries plain = new Entries(); // as a database from before encryption holds it
        plain.setDataTitle("Note");
        plain.setDataDescription("kept plain");
        plain.setDataType("Email");
        RecyclerView list = ((ListBinding) binding(main)).recyclerView;
        ((EntryViewHolder) list.getChildViewHolder(list.getChildAt(0))).bind(plain);
        idle();
        EntryViewRowBinding row = row(main, 0);
        // Plain values are shown unchanged, and the type still selects its icon.
        assertEquals("Note", row.titleView.getText().toString());
        assertEquals("kept plain", row.detailView.getText().toString());
        assertEquals(R.drawable.ic_email_24dp, typeIcon(row));
    }

    @Test
    public void noEntriesShowsEmptyText() {
        // With no entries the empty text is shown and the RecyclerView is GONE instead of shown
        // empty.
        ListBinding list = binding(login());
        assertEquals(View.VISIBLE, list.emptyText.getVisibility());
        assertEquals("No entries yet", list.emptyText.getText().toString());
        assertEquals(View.GONE, list.recyclerView.getVisibility());
    }

    @Test
    public void searchKeepsTitlesContainingTextInAnyCase() {
        MainActivity main = threeEntries();
        ListBinding list = binding(main);
        MenuItem item = list.toolbar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // Matching is a substring test on the plain title that ignores case: "A" keeps Bank and
        // mail, "EB" keeps Web, and an empty query restores all three in sort order.
        search.setQuery("A", false);
        assertEquals(List.of("Bank", "mail"), titles(main));
        search.setQuery("EB", false);
        assertEquals(List.of("Web"), titles(main));
        search.setQuery("", false);
        assertEquals(List.of("Bank", "Web", "mail"), titles(main));
    }

    /**
     * The popup content is either the ListView itself or a container whose first child is the
     * ListView; both cases are handled.
     */
    private static ListView filterPopup(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_filter);
        idle();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        return content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
    }

    /**
     * Clicks each item whose label equals the given text; with no match nothing is clicked and the
     * test goes on.
     */
    private static void pick(MainActivity main, String label) {
        ListView popup = filterPopup(main);
        ListAdapter items = popup.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(label)) popup.performItemClick(null, i, i);
        }
        idle();
    }

    @Test
    public void filterKeepsEntriesOfTheChosenType() {
        MainActivity main = threeEntries();
        ListAdapter items = filterPopup(main).getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) labels.add(items.getItem(i).toString());
        // "Show all" comes first, followed by each entry type in the form's spinner order.
        assertEquals(List.of("Show all", "None", "Bank Account", "Debit Card", "Credit Card", "Email", "Website", "Other"), labels);

        ListBinding list = binding(main);
        pick(main, "Website");
        assertEquals(List.of("Web"), titles(main));
        // A type with no entries switches to the empty text, just as an empty database does.
        pick(main, "Debit Card");
        assertEquals(View.VISIBLE, list.emptyText.getVisibility());
        assertEquals(View.GONE, list.recyclerView.getVisibility());
        // "Show all" brings the RecyclerView back with all three rows in sort order.
        pick(main, "Show all");
        assertEquals(View.VISIBLE, list.recyclerView.getVisibility());
        assertEquals(List.of("Bank", "Web", "mail"), titles(main));
    }

    @Test
    public void addButtonOpensTheForm() {
        MainActivity main = login();
        ((ListBinding) binding(main)).addButton.performClick();
        // The add button starts the edit form.
        assertEquals(EditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
