package com.melridor.manager.view;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.melridor.manager.App;
import com.melridor.manager.R;
import com.melridor.manager.databinding.ContactFormBinding;
import com.melridor.manager.list.ContactFormModel;
import com.melridor.manager.model.ExportRow;
import com.melridor.manager.util.CommonUtils;

public class FeedbackActivity extends AppCompatActivity {

    ContactFormBinding binding;
    ContactFormModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App application = App.getInstance();
        setTheme(application.getSelectedTheme());

        super.onCreate(savedInstanceState);
        this.setTitle("Your Feedback");

        binding = DataBindingUtil.setContentView(this, R.layout.activity_feedback);

        viewModel = new ContactFormModel(this);

        binding.setContact(viewModel);

        Toolbar toolbar = binding.toolbar;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        binding.smileRating.setSelectedSmile(3);

        binding.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });
    }


    void sendFeedback() {
        if (viewModel.validate(getResources())) {


            String feedback = "";
            int rating = binding.smileRating.getRating();
            switch (rating) {
                case -1:
                    feedback = "None";
                    break;
                case 0:
                    feedback = "Terrible";
                    break;
                case 1:
                    feedback = "Bad";
                    break;
                case 2:
                    feedback = "Okay";
                    break;
                case 3:
                    feedback = "Good";
                    break;
                case 4:
                    feedback = "Great";
                    break;
            }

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

            ExportRow row = new ExportRow(viewModel.name.getValue(),
                    viewModel.email.getValue(),
                    viewModel.feedbackType.getValue(),
                    systemConf,
                    feedback,
                    viewModel.message.getValue());


            ProgressDialog progress = new ProgressDialog(this);
            progress.setCancelable(false);
            progress.setMessage("Sending ...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setProgress(0);
            progress.setMax(100);
            progress.show();

            CommonUtils.sendFeedbackEmail(this, row.getType() + " from " + getString(R.string.app_name), row.toMailText());
            progress.dismiss();
            finish();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_feedbak, menu);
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
