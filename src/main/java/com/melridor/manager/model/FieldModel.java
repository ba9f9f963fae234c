/*
 * Maps a row of a name, a string value and an int type to an entry id stored under the same column
 * name as the Entries key, with its own generated id. No accessors are declared here; ORMLite sets
 * and reads the fields by reflection.
 */
package com.melridor.manager.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "kaTaEyjvIBTlUHof")
public class FieldModel implements Serializable {
    @DatabaseField(columnName = "tx_EIjGaalKvaInZHVR", generatedId = true)
    private Long fieldId;

    @DatabaseField(columnName = "tx_SbmKlli47RI8Up1v1")
    private Long entryId;

    @DatabaseField(columnName = "tx_FVJERXdhpEFQbNXl")
    private int type;

    @DatabaseField(columnName = "tx_IPKKqsKHTFImPFzX")
    private String name;

    @DatabaseField(columnName = "tx_ylqHbjXhSFaBwFNF")
    private String value;
}
