/*
 * Stores one row per change as an ORMLite record: a generated id, an entry id, an int type, a
 * change time as a long and an old string value in oldpwd. The type and date columns reuse the
 * column names of Attach, and the entry id reuses the Entries key column name.
 */
package com.melridor.manager.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "IyVHBLsMFWAQIYyF")
public class History implements Serializable {

    @DatabaseField(columnName = "tx_NfseYnWVQgatZssK", generatedId = true)
    private Long hisId;

    @DatabaseField(columnName = "tx_SbmKlli47RI8Up1v1")
    private Long entryId;

    @DatabaseField(columnName = "tx_crCYxTUiSDitnVVs")
    private int type;

    @DatabaseField(columnName = "tx_VKaXUbLyEoIPfuvU")
    private long chanageDate;

    @DatabaseField(columnName = "tx_gusZzjVSlYigDgel")
    private String oldpwd;

    public void setOldpwd(String oldpwd) {
        this.oldpwd = oldpwd;
    }

    /**
     * Takes a primitive long, which is boxed into the Long field, so a null id cannot be set
     * through this setter.
     */
    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public void setChanageDate(long chanageDate) {
        this.chanageDate = chanageDate;
    }

    /**
     * Returns 0 when no date was set or loaded, since the field is a primitive.
     */
    public long getChanageDate() {
        return chanageDate;
    }

    public String getOldpwd() {
        return oldpwd;
    }

    public void setType(int type) {
        this.type = type;
    }
}
