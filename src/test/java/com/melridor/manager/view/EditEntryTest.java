/*
 * Robolectric tests drive the entry edit form from login to save, then read the stored row back
 * from the database to check that each value was encrypted with the master password. Each test
 * chains the AppFlow calls in screen order: login, form, fill, save and editFromDetail each return
 * the next activity. The tests cover title validation, the two password generators, the colour
 * picker dialog, image attachments through the permission request and crop screen, and re-editing.
 * When an entry is re-edited, a changed password lands in the history under index 1 for password
 * and index 2 for password2.
 */
package com.melridor.manager.view;

import static com.melridor.manager.crypto.EntryCrypto.encryptWithMasterPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.core.content.ContextCompat;

import com.melridor.manager.R;
import com.melridor.manager.databinding.EditBindingBase;
import com.melridor.manager.model.Attach;
import com.melridor.manager.model.Entries;
import com.melridor.manager.util.AesCrypto;
import com.melridor.manager.util.ColorUtil;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditEntryTest extends AppFlow {
    /**
     * Alphabet that generated passwords are checked against: a generated character passes if it
     * occurs anywhere in this string.
     */
    private static final String CHARSET = "$#@!6AaBb2Cc2Dd3Ee4Ff5Gg6Hh7k8Jp9KkL8Mm2Nn3o4Pp5Qq6Rr7Ss8Tt9UuVv7Ww2Xx3Yy4Zz51$#@!";

    /**
     * Fails unless exactly one entry is stored, so later assertions never pick an arbitrary row
     * out of several.
     */
    private static Entries only() throws Exception {
        List<Entries> all = db().getEntriesDao().queryForAll();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void addRequiresTitleAndStoresEveryValueEncrypted() throws Exception {
        EditActivity edit = form(login());
        EditBindingBase form = edit.binding;
        // Saving with an empty title must show the error, start no activity and write nothing to
        // the database.
        shadowOf(edit).clickMenuItem(R.id.id_menu_edit_action_save);
        assertEquals("Required", error(form.title));
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertTrue(db().getEntriesDao().queryForAll().isEmpty());
        // The error clears as soon as the title has text and returns when it is emptied, so
        // validation follows edits, not only the save click.
        form.title.setText("B");
        assertNull(error(form.title));
        form.title.setText("");
        assertEquals("Required", error(form.title));

        fill(edit, "Bank of Tests", "Credit Card", "card\nnotes");
        form.account.setText("ACC-1");
        form.username.setText("ann");
        form.password.setText("pw-one");
        form.password2.setText("pin-two");
        form.website.setText("bank.example");
        MainActivity main = save(edit);

        Entries e = only();
        // Ciphertexts are compared by encrypting the expected plaintext again, which these
        // assertions show gives the same result for the same input and master password.
        assertEquals(encryptWithMasterPassword("Bank of Tests"), e.getDataTitle());
        assertEquals(encryptWithMasterPassword("Credit Card"), e.getDataType());
        assertEquals(encryptWithMasterPassword("ACC-1"), e.getDataAccount());
        assertEquals(encryptWithMasterPassword("ann"), e.getDataUsername());
        assertEquals(encryptWithMasterPassword("pw-one"), e.getDataPassword());
        assertEquals(encryptWithMasterPassword("pin-two"), e.getDataPassword2());
        assertEquals(encryptWithMasterPassword("bank.example"), e.getDataWebsite());
        assertEquals(encryptWithMasterPassword("card\nnotes"), e.getDataDescription());
        // Guards against the plain title also appearing inside the stored value.
        assertFalse(e.getDataTitle().contains("Bank"));
        // With no colour picked, the entry is saved with the green 500 colour.
        assertEquals(ContextCompat.getColor(main, R.color.ColorGreen500), (int) e.getDataExtraColor());
        // The sort key is kept in clear and holds the first three characters of the title: "Bank
        // of Tests" gives "Ban".
        assertEquals("Ban", e.getSRT());
        // Idling lets the list refresh after save, so row 0 shows the decrypted title.
        idle();
        assertEquals("Bank of Tests", row(main, 0).titleView.getText().toString());
    }

    @Test
    public void generateButtonsFillTenCharactersFromTheCharset() {
        EditBindingBase form = form(login()).binding;
        // Each generate button fills only its own field; both results must be exactly 10
        // characters from CHARSET, and the assertion message is the whole string so a failure
        // shows it.
        form.imagePasswordGen.performClick();
        form.imagePasswordGen2.performClick();
        for (String generated : new String[]{form.password.getText().toString(), form.password2.getText().toString()}) {
            assertEquals(10, generated.length());
            for (char c : generated.toCharArray()) assertTrue(generated, CHARSET.indexOf(c) >= 0);
        }
    }

    @Test
    public void colourChoiceTintsBarsAndIsSaved() throws Exception {
        EditActivity edit = form(login());
        shadowOf(edit).clickMenuItem(R.id.id_menu_edit_action_select_color);
        // Runs the pending dialog transaction now so the picker can be found by its tag straight
        // away.
        edit.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) edit.getFragmentManager().findFragmentByTag("colorpicker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        GridView grid = find(dialog.getWindow().getDecorView(), GridView.class);
        // The picker grid offers 60 colours, and position 25 must hold tColor6 before it is
        // clicked.
        assertEquals(60, grid.getAdapter().getCount());
        int tColor6 = ContextCompat.getColor(edit, R.color.tColor6);
        assertEquals(tColor6, grid.getAdapter().getItem(25));
        grid.performItemClick(null, 25, 25);

        // The choice tints the toolbar with the colour itself and the status bar with
        // ColorUtil.darken of it.
        assertEquals(tColor6, ((ColorDrawable) edit.binding.toolbar.getBackground()).getColor());
        assertEquals(ColorUtil.darken(tColor6), edit.getWindow().getStatusBarColor());
        save(fill(edit, "Blue", null, null));
        Entries saved = only();
        assertEquals(tColor6, (int) saved.getDataExtraColor());
        assertEquals(encryptWithMasterPassword("None"), saved.getDataType());  // untouched spinner: its first type
    }

    @Test
    public void attachmentsArePickedStoredEncryptedAndShownAgain() throws Exception {
        EditActivity edit = form(login());
        EditBindingBase form = edit.binding;
        Uri image = png(edit);

        form.addAttachment.performClick();
        // Without permission the add button first requests READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(123, shadowOf(edit).getNextStartedActivityForResult().requestCode);  // no picker yet
        // The permission is granted on the shadow and the callback is then called directly,
        // standing in for the user's approval.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        answerPicker(edit, 203, image);
        assertEquals(1, form.fileLayout.getChildCount());
        ((ViewGroup) form.fileLayout.getChildAt(0)).getChildAt(1).performClick();  // cancel icon
        assertEquals(0, form.fileLayout.getChildCount());

        // The import menu goes through the picker first; its answer does not add an attachment but
        // starts the crop screen.
        shadowOf(edit).clickMenuItem(R.id.id_menu_edit_action_import);
        answerPicker(edit, 50001, image);
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();  // one pick: the crop screen takes it
        assertEquals(203, crop.requestCode);
        // The real crop activity is built from the crop intent and its result is fed back, so the
        // attachment shown is the cropped output.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        assertEquals(1, form.fileLayout.getChildCount());

        MainActivity main = save(fill(edit, "Photo", null, null));
        Entries entry = only();
        List<Attach> stored = db().findAttachments(entry.getEntryId());
        assertEquals(1, stored.size());
        // Stored attachment bytes are AES-encrypted; decrypting them must give bytes BitmapFactory
        // can decode, proving the image survived storage.
        byte[] plain = AesCrypto.decrypt(stored.get(0).getImageBytes());
        assertNotNull(BitmapFactory.decodeByteArray(plain, 0, plain.length));

        // Both the detail screen and a new edit form given EXTRA_ENTRY load the attachment back
        // from the database.
        assertEquals(1, start(DetailActivity.class, DetailActivity.newIntent(main, entry)).binding.photoView.getChildCount());
        Intent editIntent = new Intent(main, EditActivity.class).putExtra("EXTRA_ENTRY", entry);
        assertEquals(1, start(EditActivity.class, editIntent).binding.fileLayout.getChildCount());
    }

    @Test
    public void editFromDetailFillsFormAndKeepsChangedPasswordsInHistory() throws Exception {
        // Builds an entry with password p1 and password2 q1, then reopens it through its detail
        // screen.
        EditActivity edit = fill(form(login()), "Mail", "Email", "old notes");
        edit.binding.password.setText("p1");
        edit.binding.password2.setText("q1");
        edit = editFromDetail(save(edit));

        EditBindingBase form = edit.binding;
        // The form shows decrypted values, the spinner selects the saved type and the toolbar
        // takes the saved colour.
        assertEquals("Mail", form.title.getText().toString());
        assertEquals("Email", form.viewType.getSelectedItem());
        assertEquals("old notes", form.description.getText().toString());
        assertEquals("p1", form.password.getText().toString());
        assertEquals("q1", form.password2.getText().toString());
        assertEquals(ContextCompat.getColor(edit, R.color.ColorGreen500), ((ColorDrawable) form.toolbar.getBackground()).getColor());
        // Changing only password stores old p1 under history index 1, while index 2 stays empty
        // because password2 did not change.
        form.password.setText("p2");
        form.description.setText("new notes");
        MainActivity main = save(edit);
        long id = only().getEntryId();
        assertEquals(encryptWithMasterPassword("p1"), db().findHistory(id, 1).get(0).getOldpwd());
        assertTrue(db().findHistory(id, 2).isEmpty());
        idle();
        assertEquals("new notes", row(main, 0).detailView.getText().toString());

        // A second edit changes only password2: index 1 still has one record, index 2 gains q1 and
        // the entry now holds q2.
        edit = editFromDetail(main);
        edit.binding.password2.setText("q2");
        main = save(edit);
        assertEquals(1, db().findHistory(id, 1).size());
        assertEquals(encryptWithMasterPassword("q1"), db().findHistory(id, 2).get(0).getOldpwd());
        assertEquals(encryptWithMasterPassword("q2"), only().getDataPassword2());
    }
}
