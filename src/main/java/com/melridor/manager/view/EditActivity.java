/*
 * Creates or edits a single password entry. The screen binds an EditViewModel to the form,
 * encrypts each field with the master password on save, and writes the entry and its image
 * attachments through the ORMLite DAOs of EntryOpenDatabaseHelper. An entry passed in the intent
 * switches the screen to edit mode; without one, a new row is created. Images travel from the file
 * picker or the cropper into thumbnail views in fileLayout, and saveEntry rebuilds the stored
 * attachment rows from the thumbnails present at that moment. The database helper is acquired in
 * onCreate and released in onDestroy, so database calls belong between the two.
 */
package com.melridor.manager.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.melridor.manager.App;
import com.melridor.manager.R;
import com.melridor.manager.crypto.EntryCrypto;
import com.melridor.manager.databinding.EditBindingBase;
import com.melridor.manager.dbhelper.EntryOpenDatabaseHelper;
import com.melridor.manager.list.EditViewModel;
import com.melridor.manager.model.Attach;
import com.melridor.manager.model.Entries;
import com.melridor.manager.model.History;
import com.melridor.manager.util.AesCrypto;
import com.melridor.manager.util.ColorUtil;
import com.melridor.manager.util.CommonUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

public class EditActivity extends AppCompatActivity {

    /**
     * Entry colour as an ARGB int. It is set in onCreate, changed by the colour picker and written
     * to the entry on save.
     */
    int color = 0;
    /**
     * Uri of the latest cropped image. onActivityResult sets it just before loadSelectedImage
     * reads it.
     */
    Uri imageUri;
    EditBindingBase binding;
    EntryOpenDatabaseHelper databaseHelper;
    /**
     * Entry being edited, or null when creating a new one. The null check decides create versus
     * update, and whether history is written and stored attachments are loaded.
     */
    Entries entry;
    /**
     * Request code for the generic file picker. onActivityResult sends that picker's result on to
     * the cropper.
     */
    int importRequestCode = 50001;
    EditViewModel entryViewModel;

    Bitmap photo = null;


    /**
     * Builds a password by drawing, for each of length positions, a SecureRandom index into the
     * charset string and appending that character. A length of 10 always yields 10 characters, and
     * a length of 0 yields an empty string.
     */
    private static String generatePassword(int length) {
        String charset = "$#@!6AaBb2Cc2Dd3Ee4Ff5Gg6Hh7k8Jp9KkL8Mm2Nn3o4Pp5Qq6Rr7Ss8Tt9UuVv7Ww2Xx3Yy4Zz51$#@!";
        SecureRandom rand = new SecureRandom();
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int randIndex = rand.nextInt(charset.length());
            res.append(charset.charAt(randIndex));
        }
        return res.toString();
    }

    /**
     * Encrypts the form values into the entry, persists it, records changed passwords in history,
     * rebuilds the attachments, then returns to MainActivity. Any exception aborts the remaining
     * steps and shows the save_failed toast instead.
     */
    private void saveEntry() {
        try {
            Dao<Entries, Long> entriesDao = databaseHelper.getEntriesDao();
            Dao<History, Long> historyDao = databaseHelper.getHistoryDao();
            Entries entries_ = new Entries();
            // Editing reuses the loaded entry object, so fields not set below keep the values it
            // arrived with.
            if (entry != null) {
                entries_ = entry;
            }

            String title = entryViewModel.title.getValue();

            // Read the stored ciphertexts before the setters below overwrite them. The history
            // comparison further down depends on these old values.
            String oldPassword = entries_.getDataPassword();
            String oldPassword2 = entries_.getDataPassword2();

            entries_.setDataTitle(EntryCrypto.encryptWithMasterPassword(title));
            entries_.setDataUsername(EntryCrypto.encryptWithMasterPassword(entryViewModel.username.getValue()));
            entries_.setDataAccount(EntryCrypto.encryptWithMasterPassword(entryViewModel.account.getValue()));
            entries_.setDataWebsite(EntryCrypto.encryptWithMasterPassword(entryViewModel.website.getValue()));
            entries_.setDataPassword(EntryCrypto.encryptWithMasterPassword(entryViewModel.password.getValue()));
            entries_.setDataPassword2(EntryCrypto.encryptWithMasterPassword(entryViewModel.password2.getValue()));
            entries_.setDataDescription(EntryCrypto.encryptWithMasterPassword(entryViewModel.description.getValue()));
            entries_.setDataExtraColor(color);

            entries_.setDataExtraIsWearable(1L);
            entries_.setEncrypted(true);

            // Plaintext prefix of the title, up to three characters: "Bank" gives "Ban" and "Go"
            // stays "Go".
            entries_.setSRT(title.substring(0, Math.min(title.length(), 3)));
            // One timestamp is shared by every history and attachment row written during this
            // save.
            long currentDate = new Date().getTime();
            if (photo != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                entries_.setImageOne(byteArray);
            }

            // The type is overwritten only when the view model has a selection, so an edit without
            // one keeps the stored type.
            if (entryViewModel.getSelectedType() != null) {
                entries_.setDataType(EntryCrypto.encryptWithMasterPassword(entryViewModel.getSelectedType().get()));
            }

            if (entry == null) {
                entriesDao.create(entries_);
            } else {
                // Keeps the original primary key so that update targets the existing row.
                entries_.setEntryId(entry.getEntryId());
                entriesDao.update(entries_);

                // Keep the previous values in the history when they change
                if (!oldPassword.equals(EntryCrypto.encryptWithMasterPassword(entryViewModel.password.getValue()))) {
                    // Type 1 marks the first password field. The value recorded is the old
                    // ciphertext, not plaintext.
                    History his = new History();
                    his.setType(1);
                    his.setEntryId(entries_.getEntryId());
                    his.setOldpwd(oldPassword);
                    his.setChanageDate(currentDate);
                    historyDao.create(his);
                }

                if (!oldPassword2.equals(EntryCrypto.encryptWithMasterPassword(entryViewModel.password2.getValue()))) {
                    // Type 2 is the same record for the second password field.
                    History his = new History();
                    his.setType(2);
                    his.setEntryId(entries_.getEntryId());
                    his.setOldpwd(oldPassword2);
                    his.setChanageDate(currentDate);
                    historyDao.create(his);
                }

            }


            // Attachments are replaced as a whole: every row for this entry is deleted, then one
            // row is created per thumbnail still shown. A thumbnail removed with its cancel button
            // therefore drops out of storage here.
            if (binding.fileLayout.getChildCount() >= 0) {
                Dao<Attach, Long> attachDao = databaseHelper.getAttachDao();

                int size = binding.fileLayout.getChildCount();

                if (size >= 0) {
                    databaseHelper.deleteAttachments(entries_.getEntryId());
                }

                for (int i = 0; i < size; i++) {
                    try {
                        View frameLayout = binding.fileLayout.getChildAt(i);

                        // Finds the image by the R.id.refresh id that addAttachmentView assigns;
                        // children without that id are skipped.
                        ImageView imageView = frameLayout.findViewById(R.id.refresh);

                        if (imageView != null) {
                            Bitmap bm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // Stored as JPEG at quality 100, then encrypted with AesCrypto.
                            // loadAttachments reads rows back with AesCrypto.decrypt and
                            // BitmapFactory.
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            byteArray = AesCrypto.encrypt(byteArray);
                            Attach attach = new Attach();
                            attach.setChanageDate(currentDate);
                            attach.setEntryId(entries_.getEntryId());
                            attach.setImageBytes(byteArray);
                            attach.setType(1);
                            attachDao.create(attach);
                        }

                    } catch (Exception e) {
                        // A failure on one thumbnail is logged and the loop moves on to the next.
                        e.printStackTrace();
                    }
                }
            }


            // Navigation happens only after every write above succeeds. Finishing removes this
            // screen from the back stack.
            Intent intent = new Intent(EditActivity.this, MainActivity.class);
            startActivity(intent);
            finish();


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Paints the toolbar with the current colour and, on Lollipop and later, puts a darkened
     * variant on the status bar. The window flags are required for setStatusBarColor to take
     * effect.
     */
    private void applyColor() {
        binding.toolbar.setBackgroundColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ColorUtil.darken(color));
        }
    }

    /**
     * Opens the cropper with guidelines and a maximum zoom of 50, but only when
     * CommonUtils.checkPermissions passes. Otherwise nothing starts here, and
     * onRequestPermissionsResult retries the call.
     */
    private void startImageCrop() {
        if (CommonUtils.checkPermissions(this)) {
            CropImage.ActivityBuilder builder = CropImage.activity();
            builder.setMaxZoom(50);
            builder.setGuidelines(CropImageView.Guidelines.ON);
            builder.start(EditActivity.this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the layout inflates
        // with it.
        setTheme(App.getInstance().getSelectedTheme());

        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_edit);

        // Null when the screen is opened for a new entry.
        entry = (Entries) getIntent().getSerializableExtra("EXTRA_ENTRY");

        entryViewModel = new EditViewModel(entry);
        binding.setViewModel(entryViewModel);


        if (entry != null) {
            // Existing entries show their colour right away. New entries hold the default green in
            // the field, but the toolbar keeps the theme colour until a colour is picked.
            color = (int) entry.getDataExtraColor();
            applyColor();
        } else {
            color = ContextCompat.getColor(EditActivity.this, R.color.ColorGreen500);
        }

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Acquired here and released in onDestroy. loadAttachments below queries it, so this line
        // must stay ahead of that call.
        databaseHelper = OpenHelperManager.getHelper(this, EntryOpenDatabaseHelper.class);


        // Revalidates the title after every edit, so its error appears or clears as the user
        // types.
        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                entryViewModel.validateTitle(getResources());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        binding.title.addTextChangedListener(tw);


        binding.addAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImageCrop();
            }
        });

        binding.imagePasswordGen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each generator button fills its own field with a fresh 10-character password.
                binding.password.setText(generatePassword(10));
            }
        });

        binding.imagePasswordGen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.password2.setText(generatePassword(10));
            }
        });


        loadAttachments();
    }

    /**
     * Returns 60 colours for the picker. Indices 0 to 19 are fixed named colours; indices 20 to 59
     * come from the resources tColor1 to tColor40, looked up by name, so i = 1 lands at index 20
     * and i = 40 at index 59.
     */
    public int[] buildColorPalette() {
        int[] rainbow = new int[60];
        rainbow[0] = getResources().getColor(R.color.ColorRed500);
        rainbow[1] = getResources().getColor(R.color.ColorPink500);
        rainbow[2] = getResources().getColor(R.color.ColorPurple500);
        rainbow[3] = getResources().getColor(R.color.ColorDeepPurple500);
        rainbow[4] = getResources().getColor(R.color.ColorIndigo500);
        rainbow[5] = getResources().getColor(R.color.ColorBlue500);
        rainbow[6] = getResources().getColor(R.color.ColorLightBlue500);
        rainbow[7] = getResources().getColor(R.color.ColorLightBlue600);
        rainbow[8] = getResources().getColor(R.color.ColorLightBlue700);
        rainbow[9] = getResources().getColor(R.color.ColorCyan500);
        rainbow[10] = getResources().getColor(R.color.ColorTeal500);
        rainbow[11] = getResources().getColor(R.color.ColorGreen500);
        rainbow[12] = getResources().getColor(R.color.ColorLightGreen500);
        rainbow[13] = getResources().getColor(R.color.ColorLime500);
        rainbow[14] = getResources().getColor(R.color.ColorYellow500);
        rainbow[15] = getResources().getColor(R.color.ColorAmber500);
        rainbow[16] = getResources().getColor(R.color.ColorOrange500);
        rainbow[17] = getResources().getColor(R.color.ColorDeepOrange500);
        rainbow[18] = getResources().getColor(R.color.ColorBrown500);
        rainbow[19] = getResources().getColor(R.color.ColorGrey500);


        Resources rsr = getResources();
        for (int i = 1; i < 41; i++) {
            rainbow[i + 19] = rsr.getColor(rsr.getIdentifier("tColor" + i, "color", getPackageName()));
        }
        return rainbow;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == importRequestCode && resultCode == Activity.RESULT_OK) {
            CropImage.ActivityBuilder builder = CropImage.activity(data.getData());
            builder.setGuidelines(CropImageView.Guidelines.ON);
            builder.setAspectRatio(1, 1);
            builder.start(EditActivity.this);
        }


        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {

                imageUri = result.getUri();
                loadSelectedImage();

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Failed to get profile picture, please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the getHelper call made in onCreate.
        OpenHelperManager.releaseHelper();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.id_menu_edit_action_save:
                // Saving is skipped while the title fails validation, which leaves the view
                // model's error in place.
                if (entryViewModel.validateTitle(getResources())) {
                    saveEntry();
                }
                break;
            case R.id.id_menu_edit_action_import:
                // Both branches start the same ACTION_GET_CONTENT picker for any MIME type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent();
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, importRequestCode);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    startActivityForResult(intent, importRequestCode);
                }
                break;
            case R.id.id_menu_edit_action_select_color:
                final int[] rainbow = buildColorPalette();
                final com.android.colorpicker.ColorPickerDialog colorPickerDialog = new com.android.colorpicker.ColorPickerDialog();
                // Passes the full palette with the current colour preselected, laid out in 6
                // columns, so 60 swatches fill 10 rows.
                colorPickerDialog.initialize(R.string.color_dialog, rainbow, color, 6, rainbow.length);
                colorPickerDialog.show(getFragmentManager(), "colorpicker");
                colorPickerDialog.setOnColorSelectedListener(new com.android.colorpicker.ColorPickerSwatch.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        // Assigns the outer field explicitly because the parameter shadows it,
                        // then repaints.
                        EditActivity.this.color = color;
                        applyColor();
                    }
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 123 retries the crop whatever the grant results are. startImageCrop checks
        // the permissions again itself.
        if (requestCode == 123) {
            startImageCrop();
        }
    }


    /**
     * Decrypts and decodes each stored attachment of the edited entry into a thumbnail. An
     * attachment that fails is logged and skipped, and a new entry loads nothing.
     */
    void loadAttachments() {
        //load existing attachments
        if (entry != null) {
            List<Attach> attaches = databaseHelper.findAttachments(entry.getEntryId());
            if (attaches.size() > 0) {
                for (Attach att : attaches) {
                    try {
                        byte[] imageBytes = AesCrypto.decrypt(att.getImageBytes());
                        addAttachmentView(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads the cropped image at imageUri, shrinks it with CommonUtils.resizeBitmap and adds it as
     * a thumbnail. An IOException is only logged.
     */
    void loadSelectedImage() {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            addAttachmentView(CommonUtils.resizeBitmap(bitmap, 1024 * 1024));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds a 500 by 300 pixel frame to fileLayout, holding the image and an 80 by 80 cancel icon
     * in its top-right corner.
     */
    private void addAttachmentView(Bitmap bmp) {
        final FrameLayout frameLayout = new FrameLayout(this);

        LinearLayout.LayoutParams layoutParams;

        layoutParams = new LinearLayout.LayoutParams(500, 300);

        frameLayout.setLayoutParams(layoutParams);

        ImageView myImage = new ImageView(this);
        // saveEntry locates the image by this id, so changing it stops attachments from being
        // saved.
        myImage.setId(R.id.refresh);
        myImage.setImageBitmap(bmp);
        myImage.setPadding(10, 1, 10, 0);
        myImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        myImage.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(myImage);


        ImageView cancelImage = new ImageView(this);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(80, 80);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        cancelImage.setLayoutParams(params);
        cancelImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_24dp));
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button only removes the frame. The stored row disappears on the next
                // save, which rebuilds attachments from the views present.
                binding.fileLayout.removeView(frameLayout);
            }
        });

        frameLayout.addView(cancelImage);

        binding.fileLayout.addView(frameLayout);
    }


}
