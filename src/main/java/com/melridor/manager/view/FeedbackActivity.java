/*
 * Collects a feedback form bound to ContactFormModel, plus a smiley rating, and hands it to
 * CommonUtils.sendFeedbackEmail. The send button and the toolbar send item both call sendFeedback.
 * It validates the form, builds a FeedbackForm with device details appended, and finishes the
 * screen after the hand-off.
 */
package com.melridor.manager.view;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.melridor.manager.App;
import com.melridor.manager.R;
import com.melridor.manager.databinding.ContactFormBinding;
import com.melridor.manager.list.ContactFormModel;
import com.melridor.manager.model.FeedbackForm;
import com.melridor.manager.util.CommonUtils;

public class FeedbackActivity extends AppCompatActivity {

    ContactFormBinding binding;
    ContactFormModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the layout inflates with it.
        setTheme(App.getInstance().getSelectedTheme());

        super.onCreate(savedInstanceState);
        this.setTitle("Your Feedback");

        binding = DataBindingUtil.setContentView(this, R.layout.activity_feedback);

        viewModel = new ContactFormModel(this);

        binding.setContact(viewModel);

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Preselects rating 3, which sendFeedback maps to "Good".
        binding.smileRating.setSelectedSmile(3);

        binding.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });
    }


    /**
     * Does nothing when validation fails; nothing is built or sent.
     */
    void sendFeedback() {
        if (viewModel.validate(getResources())) {


            String ratingWord = "";
            int rating = binding.smileRating.getRating();
            // Maps the smiley rating, from -1 for none through 4, to a word. Any other value
            // leaves the word empty.
            switch (rating) {
                case -1:
                    ratingWord = "None";
                    break;
                case 0:
                    ratingWord = "Terrible";
                    break;
                case 1:
                    ratingWord = "Bad";
                    break;
                case 2:
                    ratingWord = "Okay";
                    break;
                case 3:
                    ratingWord = "Good";
                    break;
                case 4:
                    ratingWord = "Great";
                    break;
            }

            // If the package lookup throws, systemConf keeps only the header assigned first,
            // because the concatenation fails before the += assignment completes.
            String systemConf = null;
            try {
                systemConf = "System Configuration.\n\n";
                systemConf += "-----------------------------"
                        + "\nPlease don't remove this information"
                        + "\n Device OS: Android "
                        + "\n Device OS version: " +
                        Build.VERSION.RELEASE
                        + "\n App Version: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName
                        + "\n Device Brand: " + Build.BRAND
                        + "\n Device Model: " + Build.MODEL
                        + "\n Device Manufacturer: " +
                        Build.MANUFACTURER;
            } catch (PackageManager.NameNotFoundException e) {
            }

            FeedbackForm feedbackForm = new FeedbackForm(viewModel.name.getValue(),
                    viewModel.email.getValue(),
                    viewModel.feedbackType.getValue(),
                    systemConf,
                    ratingWord,
                    viewModel.message.getValue());


            // The non-cancelable spinner is shown and dismissed around the send call, so it stays
            // up only while sendFeedbackEmail runs on this thread.
            ProgressDialog progress = new ProgressDialog(this);
            progress.setCancelable(false);
            progress.setMessage("Sending ...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setProgress(0);
            progress.setMax(100);
            progress.show();

            // The subject is the feedback type, then " from ", then the app name; a type of "Bug"
            // gives "Bug from " followed by the name.
            CommonUtils.sendFeedbackEmail(this, feedbackForm.getType() + " from " + getString(R.string.app_name), feedbackForm.toMailText());
            progress.dismiss();
            finish();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feedbak, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.id_menu_feedback_send:
                sendFeedback();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
