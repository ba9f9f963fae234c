/*
 * Persists a byte-array row through ORMLite: a generated id, an entry id, the raw bytes, an int
 * type and a change time as a long; it has setters for every field but the generated id, and
 * getters only for the bytes and the date.
 */
package com.melridor.manager.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "MaSIYxYNHeOcWiRP")
public class Attach implements Serializable {
    @DatabaseField(columnName = "tx_HczuTRtGlZAmlcgb", generatedId = true)
    private Long attachID;

    /**
     * Same column name as the generated primary key of Entries.
     */
    @DatabaseField(columnName = "tx_SbmKlli47RI8Up1v1")
    private Long entryId;

    @DatabaseField(columnName = "tx_IZSNGtywXJrvGtKo", dataType = DataType.BYTE_ARRAY)
    private byte[] imageBytes;
    /**
     * The type and date columns reuse the column names History uses for its own type and date.
     */
    @DatabaseField(columnName = "tx_crCYxTUiSDitnVVs")
    private int type;
    @DatabaseField(columnName = "tx_VKaXUbLyEoIPfuvU")
    private long chanageDate;

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public long getChanageDate() {
        return chanageDate;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    /**
     * The int overload widens to long, so setChanageDate(5) and setChanageDate(5L) store the same
     * value.
     */
    public void setChanageDate(int chanageDate) {
        this.chanageDate = chanageDate;
    }

    public void setChanageDate(long chanageDate) {
        this.chanageDate = chanageDate;
    }

    public void setType(int type) {
        this.type = type;
    }
}
