/*
 * Shows one saved entry, passed as the serializable extra "EXTRA_ENTRY", and offers actions on it.
 * onCreate binds the entry to the layout through EntryDetailPresenter, decrypts and shows its
 * image attachments, and wires the password visibility toggles and history buttons. The options
 * menu opens the editor, deletes the entry, clears its history or shares it as plain text. The
 * database helper is acquired in onCreate and released in onDestroy. Attachment loading, history
 * lookups and the delete and clear actions all use it in between. newIntent builds a launching
 * intent with the same extra key that onCreate reads.
 */
package com.melridor.manager.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melridor.manager.App;
import com.melridor.manager.ImageViewerDialog;
import com.melridor.manager.R;
import com.melridor.manager.adapter.HistoryAdapter;
import com.melridor.manager.crypto.EntryCrypto;
import com.melridor.manager.databinding.ItemDetailBindingBase;
import com.melridor.manager.dbhelper.EntryOpenDatabaseHelper;
import com.melridor.manager.list.EntryDetailPresenter;
import com.melridor.manager.model.Attach;
import com.melridor.manager.model.Entries;
import com.melridor.manager.model.History;
import com.melridor.manager.util.AesCrypto;
import com.melridor.manager.util.ColorUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class DetailActivity extends AppCompatActivity {

    /**
     * Generated data-binding object for activity_detail; every view in this screen is reached
     * through it.
     */
    ItemDetailBindingBase binding;
    /**
     * Exposes the entry to the layout's binding expressions; built once in onCreate.
     */
    EntryDetailPresenter presenter;

    /**
     * Acquired in onCreate and released in onDestroy, so click handlers may use it only while the
     * activity lives.
     */
    EntryOpenDatabaseHelper dbHelper;
    /**
     * Entry read from the intent; the menu actions, history buttons and history dialog all work on
     * it.
     */
    Entries entry;

    /**
     * The collapsing toolbar background and scrim get the same color, so the bar looks alike
     * expanded and collapsed. On API 21 and later the status bar is tinted with
     * ColorUtil.toStatusBarColor(color). Drawing system bar backgrounds must be enabled and
     * translucent status cleared for setStatusBarColor to take effect.
     */
    @SuppressWarnings("ConstantConditions")
    private void applyThemeColor(int color) {
        binding.collapsingToolbar.setBackgroundColor(color);
        binding.collapsingToolbar.setContentScrimColor(color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ColorUtil.toStatusBarColor(color));
        }
    }

    private void enableHomeButton() {
        // getSupportActionBar can return null, so the up arrow is enabled only when a bar exists.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Creates a new intent for this activity
     *
     * @param context The current context
     * @param entry   The {@link Entries} which should be shown
     * @return A new intent
     */
    public static Intent newIntent(Context context, Entries entry) {
        // The extra key must match the one onCreate reads.
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("EXTRA_ENTRY", entry);
        return intent;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The selected theme is applied before super.onCreate so the layout inflates with it.
        setTheme(App.getInstance().getSelectedTheme());
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_detail);
        setSupportActionBar(binding.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The helper must be released once per acquisition; onDestroy does that.
        dbHelper = OpenHelperManager.getHelper(this, EntryOpenDatabaseHelper.class);
        binding.imagePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alternates the field's input type between
                // TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD and the password variation flag
                // alone. Any other starting type switches to the combined value first.
                if (binding.passwordValue.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    binding.passwordValue.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    binding.passwordValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // Same toggle for the second password field.
        binding.imagePasswordView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (binding.password2Value.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    binding.password2Value.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    binding.password2Value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // The extra may be absent, so attachments load only when an entry arrived.
        entry = (Entries) getIntent().getSerializableExtra("EXTRA_ENTRY");
        if (entry != null) {
            List<Attach> attachments = dbHelper.findAttachments(entry.getEntryId());
            // With no attachments the whole image card is hidden.
            if (attachments.size() > 0) {
                for (Attach attachment: attachments){
                    try {
                        // Each stored image is decrypted with AesCrypto and decoded to a bitmap,
                        // then shown at a fixed 500 by 300 pixel size.
                        byte[] data =  AesCrypto.decrypt(attachment.getImageBytes());
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        ImageView img = new ImageView(this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(500, 300);
                        img.setLayoutParams(lp);
                        img.setPadding(5,1,5,0);
                        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        img.setImageBitmap(bitmap);

                        // Each image gets its own full-screen viewer on a black background.
                        // Tapping the thumbnail opens it, and tapping the image closes it again.
                        final ImageViewerDialog imageViewer = new ImageViewerDialog(this);
                        imageViewer.setBackgroundColor(Color.BLACK);
                        imageViewer.setFullScreen(true);
                        imageViewer.setHideCloseIcon(false);
                        imageViewer.setImageOnClickClose(true);
                        imageViewer.setImage(img.getDrawable());

                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imageViewer.show();
                            }
                        });
                        binding.photoView.addView(img);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
            else{
                binding.cardImage.setVisibility(View.GONE);
            }
        }
        binding.imagePasswordHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument selects the password field, 1 here and 2 for the second
                // button. A null or empty result shows the unavailable message.
                List<History> list = dbHelper.findHistory(entry.getEntryId(), 1);
                if (list != null) {
                    if (list.size() > 0) {
                        showHistoryDialog(DetailActivity.this, list);
                    } else {
                        showHistoryUnavailable();
                    }
                } else {
                    showHistoryUnavailable();
                }

            }
        });
        binding.imagePasswordHistory2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<History> list = dbHelper.findHistory(entry.getEntryId(), 2);

                if (list != null) {
                    if (list.size() > 0) {
                        showHistoryDialog(DetailActivity.this, list);
                    } else {
                        showHistoryUnavailable();
                    }
                } else {
                    showHistoryUnavailable();
                }

            }
        });

        // The presenter wraps the entry; setViewModel hands it to the layout bindings.
        presenter = new EntryDetailPresenter(entry, getActivityContext());
        binding.setViewModel(presenter);

        //color
        applyThemeColor((int) entry.getDataExtraColor());

        //Enable the home button
        enableHomeButton();

    }

    void showHistoryUnavailable(){
        // Not cancelable, so OK is the only way out; its empty listener relies on the dialog
        // dismissing itself on a button press.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Password history is not available!");
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Add the menu options
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // The toolbar up arrow closes this screen.
            finish();
        } else if (itemId == R.id.id_menu_details_edit) {
            // Handle the edit action
            Intent intent = new Intent(this, EditActivity.class);
            // The editor receives the same entry under the same extra key.
            intent.putExtra("EXTRA_ENTRY", entry);
            startActivity(intent);
        } else if (itemId == R.id.id_menu_details_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
            builder.setTitle(getString(R.string.delete_title));
            builder.setMessage(getString(R.string.delete_question));
            builder.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After the delete, MainActivity is opened and this screen finished, so it
                    // cannot show a removed entry.
                    dbHelper.deleteEntry(entry.getEntryId());
                    Intent intent = new Intent(DetailActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.dialog_button_cancel), null);
            builder.show();

        } else if (itemId == R.id.id_menu_details_clear) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
            builder.setTitle(getString(R.string.clear_title));
            builder.setMessage(getString(R.string.clear_question));
            builder.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes the stored history rows for this entry; the screen stays open.
                    dbHelper.deleteHistory(entry.getEntryId());
                }
            });
            builder.setNegativeButton(getString(R.string.dialog_button_cancel), null);
            builder.show();
        } else if (itemId == R.id.id_menu_details_share) {
            // Builds a plain-text summary. For encrypted entries each field is first decrypted
            // with the master password. Fields that are empty after decryption are left out.
            if (entry != null) {
                boolean isSecured = entry.isEncrypted();
                String title = entry.getDataTitle();
                if (isSecured) {
                    title = EntryCrypto.decryptWithMasterPassword(title);
                }

                // An empty title adds no "Title" line, yet the subject still reads "Password
                // Wallet : " followed by the empty title.
                String shareText = "".equals(title) ? "" : "\nTitle : " + title;

                // The type is checked for null before decryption; the other fields are checked
                // after it.
                if (entry.getDataType() != null) {
                    String type = entry.getDataType();
                    if (isSecured) {
                        type = EntryCrypto.decryptWithMasterPassword(type);
                    }
                    if (!"".equals(type)) {
                        shareText += "\nType : " + type;
                    }
                }

                String account = entry.getDataAccount();
                if (isSecured) {
                    account = EntryCrypto.decryptWithMasterPassword(account);
                }
                if (account != null && !"".equals(account)) {
                    shareText += "\nAccount : " + account;
                }

                String userName = entry.getDataUsername();
                if (isSecured) {
                    userName = EntryCrypto.decryptWithMasterPassword(userName);
                }
                if (userName != null && !"".equals(userName)) {
                    shareText += "\nUsername : " + userName;
                }

                String password = entry.getDataPassword();
                if (isSecured) {
                    password = EntryCrypto.decryptWithMasterPassword(password);
                }
                if (password != null && !"".equals(password)) {
                    shareText += "\nPassword 1 : " + password;
                }

                String password2 = entry.getDataPassword2();
                if (isSecured) {
                    password2 = EntryCrypto.decryptWithMasterPassword(password2);
                }
                if (password2 != null && !"".equals(password2)) {
                    shareText += "\nPassword 2 : " + password2;
                }

                String website = entry.getDataWebsite();
                if (isSecured) {
                    website = EntryCrypto.decryptWithMasterPassword(website);
                }
                if (website != null && !"".equals(website)) {
                    shareText += "\nWebsite : " + website;
                }

                String description;
                if (!isSecured) {
                    description = entry.getDataDescription();
                } else {
                    description = EntryCrypto.decryptWithMasterPassword(entry.getDataDescription());
                }
                if (description != null && !"".equals(description)) {
                    shareText += "\nDescription : " + description;
                }

                //create intent
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The title also goes into the share subject.
                share.putExtra(Intent.EXTRA_SUBJECT, "Password Wallet : " + title);
                share.putExtra(Intent.EXTRA_TEXT, shareText);

                //start activity
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_preference_key_title)));

            }
        }

        // Every branch falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper acquired in onCreate.
        OpenHelperManager.releaseHelper();
    }

    /**
     * Shows the history list in an untitled, cancelable dialog. The adapter receives the entry's
     * encrypted flag along with the rows. The window layout is set after show so the full-width
     * size applies to the created window.
     */
    public void showHistoryDialog(Activity activity, List<History> list) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_listview);
        RecyclerView recyclerView = dialog.findViewById(R.id.listview);

        HistoryAdapter historyAdapter = new HistoryAdapter(list, entry.isEncrypted(), DetailActivity.this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(historyAdapter);

        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public Context getActivityContext() {
        // Returns this activity; the presenter uses it as its context.
        return DetailActivity.this;
    }
}
