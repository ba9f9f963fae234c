/*
 * Holds one immutable feedback submission and formats it as a mail body.
 */
package com.melridor.manager.model;

/** One feedback form: what the user typed, the rating's word and the system configuration. */
public class FeedbackForm {

    private final String name;
    private final String email;
    private final String type;
    private final String systemConf;
    private final String rating;
    private final String message;

    public FeedbackForm(String name,
                     String email,
                     String type,
                     String systemConf,
                     String rating,
                     String message) {
        this.name = name;
        this.email = email;
        this.type = type;
        this.systemConf = systemConf;
        this.rating = rating;
        this.message = message;
    }

    /**
     * Only type has a getter; the other fields are read only through toMailText.
     */
    public String getType() {
        return type;
    }

    /** The feedback mail's text. */
    public String toMailText() {
        // Null fields appear as the word null, because string concatenation converts them.
        return "Name: " + name + "\nEmail: " + email + "\nRating: " + rating + "\n\n" + message + "\n\n" + systemConf;
    }
}
