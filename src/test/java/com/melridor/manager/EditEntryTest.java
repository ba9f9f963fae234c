package com.melridor.manager;

import static com.melridor.manager.EntryFlow.binding;
import static com.melridor.manager.EntryFlow.db;
import static com.melridor.manager.EntryFlow.fill;
import static com.melridor.manager.EntryFlow.login;
import static com.melridor.manager.EntryFlow.openForm;
import static com.melridor.manager.EntryFlow.save;
import static com.melridor.manager.EntryFlow.start;
import static com.melridor.manager.crypto.EntryCrypto.encryptWithMasterPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.melridor.manager.databinding.EditBindingBase;
import com.melridor.manager.databinding.EntryViewRowBinding;
import com.melridor.manager.databinding.ItemDetailBindingBase;
import com.melridor.manager.databinding.ListBinding;
import com.melridor.manager.model.Attach;
import com.melridor.manager.model.Entries;
import com.melridor.manager.util.AesCrypto;
import com.melridor.manager.util.ColorUtil;
import com.melridor.manager.view.DetailActivity;
import com.melridor.manager.view.EditActivity;
import com.melridor.manager.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditEntryTest {
    @Before
    public void freshDatabase() {
        EntryFlow.forgetDatabase();
    }

    private static final String CHARSET = "$#@!6AaBb2Cc2Dd3Ee4Ff5Gg6Hh7k8Jp9KkL8Mm2Nn3o4Pp5Qq6Rr7Ss8Tt9UuVv7Ww2Xx3Yy4Zz51$#@!";

    private static Entries only(Activity activity) throws Exception {
        List<Entries> all = db(activity).getEntriesDao().queryForAll();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String error(EditBindingBase form) {
        ViewParent p = form.title.getParent();
        while (!(p instanceof TextInputLayout)) p = p.getParent();
        CharSequence error = ((TextInputLayout) p).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void addRequiresTitleAndStoresEveryValueEncrypted() throws Exception {
        EditActivity edit = openForm(login());
        EditBindingBase form = binding(edit);
        shadowOf(edit).clickMenuItem(R.id.id_menu_edit_action_save);
        assertEquals("Required", error(form));
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertTrue(db(edit).getEntriesDao().queryForAll().isEmpty());
        form.title.setText("B");
        assertNull(error(form));
        form.title.setText("");
        assertEquals("Required", error(form));

        fill(edit, "Bank of Tests", "Credit Card", "card\nnotes");
        form.account.setText("ACC-1");
        form.username.setText("ann");
        form.password.setText("pw-one");
        form.password2.setText("pin-two");
        form.website.setText("bank.example");
        MainActivity main = save(edit);

        Entries e = only(main);
        assertEquals(encryptWithMasterPassword("Bank of Tests"), e.getDataTitle());
        assertEquals(encryptWithMasterPassword("Credit Card"), e.getDataType());
        assertEquals(encryptWithMasterPassword("ACC-1"), e.getDataAccount());
        assertEquals(encryptWithMasterPassword("ann"), e.getDataUsername());
        assertEquals(encryptWithMasterPassword("pw-one"), e.getDataPassword());
        assertEquals(encryptWithMasterPassword("pin-two"), e.getDataPassword2());
        assertEquals(encryptWithMasterPassword("bank.example"), e.getDataWebsite());
        assertEquals(encryptWithMasterPassword("card\nnotes"), e.getDataDescription());
        assertFalse(e.getDataTitle().contains("Bank"));
        assertEquals(ContextCompat.getColor(main, R.color.ColorGreen500), (int) e.getDataExtraColor());
        assertEquals("Ban", e.getSRT());
        ShadowLooper.idleMainLooper();
        EntryViewRowBinding row = (EntryViewRowBinding) ((ListBinding) binding(main)).recyclerView.getChildAt(0).getTag();
        assertEquals("Bank of Tests", row.titleView.getText().toString());
    }

    @Test
    public void generateButtonsFillTenCharactersFromTheCharset() {
        EditBindingBase form = binding(openForm(login()));
        form.imagePasswordGen.performClick();
        form.imagePasswordGen2.performClick();
        for (String generated : new String[]{form.password.getText().toString(), form.password2.getText().toString()}) {
            assertEquals(10, generated.length());
            for (char c : generated.toCharArray()) assertTrue(generated, CHARSET.indexOf(c) >= 0);
        }
    }

    @Test
    public void colourChoiceTintsBarsAndIsSaved() throws Exception {
        EditActivity edit = openForm(login());
        shadowOf(edit).clickMenuItem(R.id.id_menu_edit_action_select_color);
        edit.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) edit.getFragmentManager().findFragmentByTag("colorpicker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        GridView grid = findGrid(dialog.getWindow().getDecorView());
        assertEquals(60, grid.getAdapter().getCount());
        int tColor6 = ContextCompat.getColor(edit, R.color.tColor6);
        assertEquals(tColor6, grid.getAdapter().getItem(25));
        grid.performItemClick(null, 25, 25);

        EditBindingBase form = binding(edit);
        assertEquals(tColor6, ((ColorDrawable) form.toolbar.getBackground()).getColor());
        assertEquals(ColorUtil.darken(tColor6), edit.getWindow().getStatusBarColor());
        fill(edit, "Blue", null, null);
        Entries saved = only(save(edit));
        assertEquals(tColor6, (int) saved.getDataExtraColor());
        assertEquals(encryptWithMasterPassword("None"), saved.getDataType());  // untouched spinner: its first type
    }

    private static GridView findGrid(android.view.View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    private static Uri png(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the picker the activity started last with the image. */
    private static void pick(EditActivity edit, int requestCode, Uri image) {
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void attachmentsArePickedStoredEncryptedAndShownAgain() throws Exception {
        MainActivity main = login();
        EditActivity edit = openForm(main);
        EditBindingBase form = binding(edit);
        Uri image = png(edit);

        form.addAttachment.performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(123, shadowOf(edit).getNextStartedActivityForResult().requestCode);  // no picker yet
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        pick(edit, 203, image);
        assertEquals(1, form.fileLayout.getChildCount());
        ((ViewGroup) form.fileLayout.getChildAt(0)).getChildAt(1).performClick();  // cancel icon
        assertEquals(0, form.fileLayout.getChildCount());

        shadowOf(edit).clickMenuItem(R.id.id_menu_edit_action_import);
        pick(edit, 50001, image);
        pick(edit, 203, image);
        assertEquals(1, form.fileLayout.getChildCount());

        fill(edit, "Photo", null, null);
        main = save(edit);
        Entries entry = only(main);
        List<Attach> stored = db(main).findAttachments(entry.getEntryId());
        assertEquals(1, stored.size());
        byte[] plain = AesCrypto.decrypt(stored.get(0).getImageBytes());
        assertNotNull(BitmapFactory.decodeByteArray(plain, 0, plain.length));

        Intent detailIntent = DetailActivity.newIntent(main, entry);
        ItemDetailBindingBase detail = binding(start(DetailActivity.class, detailIntent));
        assertEquals(1, detail.photoView.getChildCount());
        Intent editIntent = new Intent(main, EditActivity.class).putExtra("EXTRA_ENTRY", entry);
        assertEquals(1, ((EditBindingBase) binding(start(EditActivity.class, editIntent))).fileLayout.getChildCount());
    }

    private static EditActivity editFromDetail(MainActivity main) {
        ShadowLooper.idleMainLooper();
        ((EntryViewRowBinding) ((ListBinding) binding(main)).recyclerView.getChildAt(0).getTag()).rowContainer.performClick();
        DetailActivity detail = start(DetailActivity.class, shadowOf(main).getNextStartedActivity());
        shadowOf(detail).clickMenuItem(R.id.id_menu_details_edit);
        return start(EditActivity.class, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void editFromDetailFillsFormAndKeepsChangedPasswordsInHistory() throws Exception {
        EditActivity edit = openForm(login());
        fill(edit, "Mail", "Email", "old notes");
        ((EditBindingBase) binding(edit)).password.setText("p1");
        ((EditBindingBase) binding(edit)).password2.setText("q1");
        edit = editFromDetail(save(edit));

        EditBindingBase form = binding(edit);
        assertEquals("Mail", form.title.getText().toString());
        assertEquals("Email", form.viewType.getSelectedItem());
        assertEquals("old notes", form.description.getText().toString());
        assertEquals("p1", form.password.getText().toString());
        assertEquals("q1", form.password2.getText().toString());
        assertEquals(ContextCompat.getColor(edit, R.color.ColorGreen500), ((ColorDrawable) form.toolbar.getBackground()).getColor());
        form.password.setText("p2");
        form.description.setText("new notes");
        MainActivity main = save(edit);
        long id = only(main).getEntryId();
        assertEquals(encryptWithMasterPassword("p1"), db(main).findHistory(id, 1).get(0).getOldpwd());
        assertTrue(db(main).findHistory(id, 2).isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals("new notes", ((EntryViewRowBinding) ((ListBinding) binding(main)).recyclerView.getChildAt(0).getTag()).detailView.getText().toString());

        edit = editFromDetail(main);
        ((EditBindingBase) binding(edit)).password2.setText("q2");
        main = save(edit);
        assertEquals(1, db(main).findHistory(id, 1).size());
        assertEquals(encryptWithMasterPassword("q1"), db(main).findHistory(id, 2).get(0).getOldpwd());
        assertEquals(encryptWithMasterPassword("q2"), only(main).getDataPassword2());
    }
}
