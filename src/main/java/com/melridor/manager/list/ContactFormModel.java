/*
 * Holds the feedback form's observable inputs and error texts. The form writes name, email and
 * message, a radio group sets feedbackType through onFeedbackTypeChanged, and validate fills the
 * error fields and reports whether the form may be sent.
 */
package com.melridor.manager.list;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RadioGroup;

import com.melridor.manager.R;
import com.melridor.manager.util.CommonUtils;
import com.melridor.manager.util.ObservableString;

public class ContactFormModel {

    public ObservableString name;
    public ObservableString nameError;
    public ObservableString email;
    public ObservableString emailError;
    public ObservableString feedbackType;
    public ObservableString message;
    public ObservableString messageError;

    public ContactFormModel(Context context) {
        this.name = new ObservableString();
        this.nameError = new ObservableString();
        this.email = new ObservableString();
        this.emailError = new ObservableString();
        this.message = new ObservableString();
        this.messageError = new ObservableString();
        this.feedbackType = new ObservableString();
        // Starts on "Suggestion", the same value the first radio button sets.
        this.feedbackType.setValue("Suggestion");
    }

    public void onFeedbackTypeChanged(RadioGroup group, int checkedId) {
        // An id not listed here leaves the previous type in place.
        switch (checkedId) {
            case R.id.radioButton:
                this.feedbackType.setValue("Suggestion");
                break;
            case R.id.radioButton2:
                this.feedbackType.setValue("Something");
                break;
            case R.id.radioButton3:
                this.feedbackType.setValue("Complaint");
                break;
        }
    }

    /**
     * All three fields are checked on each call, so every error text is refreshed together; a
     * field that passes gets "" rather than null.
     */
    public boolean validate(Resources resources) {
        int messageError = 0;
        int emailInvalidError = 0;
        int emailError = 0;
        int nameError =0;
        if (this.name.isEmpty()) {
            nameError = R.string.feedback_name_error;
            this.nameError.setValue(resources.getString(R.string.feedback_name_error));
        } else {
            this.nameError.setValue("");
        }
        if (this.email.isEmpty()) {
            emailError = R.string.feedback_email_error;
            this.emailError.setValue(resources.getString(R.string.feedback_email_error));
        } else if (!CommonUtils.isValidEmail(this.email.getValue())) {
            emailInvalidError = R.string.feedback_invalid_email_error;
            this.emailError.setValue(resources.getString(R.string.feedback_invalid_email_error));
        } else {
            this.emailError.setValue("");
        }
        if (this.message.isEmpty()) {
            messageError = R.string.feedback_message_error;
            this.messageError.setValue(resources.getString(R.string.feedback_message_error));
        } else {
            this.messageError.setValue("");
        }
        // True only when none of the four error ids was set.
        return nameError == 0 && emailError == 0 && emailInvalidError == 0 && messageError == 0;
    }

}
