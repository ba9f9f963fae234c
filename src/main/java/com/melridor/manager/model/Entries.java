/*
 * Holds one stored entry as an ORMLite row: title, account, username, website, description, three
 * password strings and three spare strings, two byte-array images, numeric extras and an
 * encryption flag. It also serves as a SortedListAdapter.Item, so its identity rules matter:
 * equals and hashCode look only at the generated id and the title. New instances default to the
 * current time and a fixed color value, and ORMLite builds rows through the no-arg constructor and
 * then fills the fields.
 */
package com.melridor.manager.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.melridor.manager.adapter.SortedListAdapter;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

@DatabaseTable(tableName = "YOM5TLIwSC7aj03v1")
public class Entries implements Serializable, SortedListAdapter.Item {
    @DatabaseField(columnName = "tx_nLtQsrqrg1fjuMDv1")
    private String dataDescription;
    /**
     * Package-private, unlike the other fields; only imageOne has a setter here and neither image
     * has a getter.
     */
    @DatabaseField(columnName = "tx_NvJTnGYBlmG95V6v1", dataType = DataType.BYTE_ARRAY)
    byte[] imageOne;
    @DatabaseField(columnName = "tx_m28o4pSa9sX5LYXv1", dataType = DataType.BYTE_ARRAY)
    byte[] imageTwo;
    @DatabaseField(columnName = "tx_SR4jKnIDa7RC8kWv1")
    private long dataExtraColor = 0xff1E88E5;
    @DatabaseField(columnName = "tx_hYT6vNM5CvXfNV9v1")
    private long dataExtraIsWearable = 0;
    @DatabaseField(columnName = "tx_o8wSZskUqFVQ4jgv1")
    private long dataExtraLong3 = 0;
    @DatabaseField(columnName = "tx_TBHPD0RTbl6Vc1yv1")
    private String dataAccount;
    @DatabaseField(columnName = "tx_DuvjERZ6nU5czSTv1")
    private String dataExtraString2;
    @DatabaseField(columnName = "tx_2GiTwvYikjZfOPUv1")
    private String dataExtraString1;
    @DatabaseField(columnName = "tx_2kUPhnjkUrGm9zhv1")
    private String dataExtraString3;
    @DatabaseField(columnName = "tx_aBPi4wQjx59Kytpv1")
    private String dataPassword;
    @DatabaseField(columnName = "tx_JImfMmJKmenyG8cv1")
    private String dataPassword2;
    @DatabaseField(columnName = "tx_APG027mPSuOFmiwv1")
    private String dataPassword3;
    @DatabaseField(columnName = "tx_ujieH6Kw7VXbow3v1")
    private long dataTime = new Date().getTime();

    @DatabaseField(columnName = "tx_gQApoguTBh7TztOv1")
    private String dataTitle;
    @DatabaseField(columnName = "tx_8o8i4VhQwl3sRtbv1")
    private String dataUsername;

    @DatabaseField(columnName = "tx_HDuTcxfwXZNJHSfv1")
    private String dataWebsite;
    /**
     * primary key
     */
    @DatabaseField(columnName = "tx_SbmKlli47RI8Up1v1", generatedId = true)
    private Long entryId;
    @DatabaseField(columnName = "tx_SRT")
    private String SRT;

    @DatabaseField(columnName = "tx_JSnqAyLjWVnt72Xv1")
    private boolean isEncrypted = false;
    @DatabaseField(columnName = "tx_pR8aILrHkAPUG8ov1")
    private String dataType;

    public Entries() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Setting null makes two entries compare by title alone in equals and hashCode.
     */
    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public String getDataDescription() {

        return dataDescription;
    }

    public long getDataExtraColor() {
        return dataExtraColor;
    }

    public String getDataPassword() {
        return dataPassword;
    }

    public String getDataPassword2() {
        return dataPassword2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Uses an exact class match rather than instanceof, so a subclass instance never equals an
        // Entries.
        if (o == null || Entries.class != o.getClass()) {
            return false;
        }

        Entries entries = (Entries) o;
        // Ids must match, with two nulls counting as a match, and titles must match under the same
        // null rule; all other fields are ignored. Example: two unsaved entries titled Mail are
        // equal even if their passwords differ.
        return Objects.equals(getEntryId(), entries.getEntryId()) && ((getDataTitle() != null) ?
                getDataTitle().equals(entries.getDataTitle()) : entries.getDataTitle() == null);
    }

    public long getDataTime() {
        return dataTime;
    }

    public String getDataTitle() {
        return dataTitle;
    }

    public void setDataWebsite(String dataWebsite) {
        this.dataWebsite = dataWebsite;
    }

    @Override
    public int hashCode() {
        // A null id, before insert, counts as 0. Otherwise XOR with the high half folds the long
        // into an int: id 5 gives 5, then 31 * 5 plus the title hash.
        int result = Objects.hashCode(getEntryId());
        // Uses the same two fields as equals, so equal entries always hash alike.
        result = 31 * result + ((getDataTitle() != null) ? getDataTitle().hashCode() : 0);
        return result;
    }

    public String getDataUsername() {
        return dataUsername;
    }

    public String getDataWebsite() {
        return dataWebsite;
    }

    public Long getEntryId() {
        return entryId;
    }

    public String getSRT() {
        return SRT;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    @Override
    public String toString() {
        // Lists every text and number field and the flag, but leaves out entryId, SRT and both
        // byte arrays.
        return "Entries{" +
                "dataAccount='" + dataAccount + '\'' +
                ", dataDescription='" + dataDescription + '\'' +
                ", dataExtraColor=" + dataExtraColor +
                ", dataExtraIsWearable=" + dataExtraIsWearable +
                ", dataExtraLong3=" + dataExtraLong3 +
                ", dataExtraString1='" + dataExtraString1 + '\'' +
                ", dataExtraString2='" + dataExtraString2 + '\'' +
                ", dataExtraString3='" + dataExtraString3 + '\'' +
                ", dataPassword='" + dataPassword + '\'' +
                ", dataPassword2='" + dataPassword2 + '\'' +
                ", dataPassword3='" + dataPassword3 + '\'' +
                ", dataTime=" + dataTime +
                ", dataTitle='" + dataTitle + '\'' +
                ", dataUsername='" + dataUsername + '\'' +
                ", dataWebsite='" + dataWebsite + '\'' +
                ", isEncrypted=" + isEncrypted +
                ", dataType='" + dataType + '\'' +
                '}';
    }

    public String getDataAccount() {
        return dataAccount;
    }

    public void setDataDescription(String dataDescription) {
        this.dataDescription = dataDescription;
    }

    public void setDataPassword(String dataPassword) {
        this.dataPassword = dataPassword;
    }

    public void setDataPassword2(String dataPassword2) {
        this.dataPassword2 = dataPassword2;
    }

    public void setDataTitle(String dataTitle) {
        this.dataTitle = dataTitle;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDataUsername(String dataUsername) {
        this.dataUsername = dataUsername;
    }

    public String getDataType() {
        return dataType;
    }

    public void setSRT(String SRT) {
        this.SRT = SRT;
    }

    public void setDataAccount(String dataAccount) {
        this.dataAccount = dataAccount;
    }

    public void setDataExtraIsWearable(long dataExtraIsWearable) {
        this.dataExtraIsWearable = dataExtraIsWearable;
    }

    public void setDataTime(long dataTime) {
        this.dataTime = dataTime;
    }

    public void setDataExtraColor(long dataExtraColor) {
        this.dataExtraColor = dataExtraColor;
    }

    /**
     * Only changes the flag; nothing is encrypted or decrypted here.
     */
    public void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    public void setImageOne(byte[] imageOne) {
        this.imageOne = imageOne;
    }
}
