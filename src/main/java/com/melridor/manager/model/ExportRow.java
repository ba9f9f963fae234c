package com.melridor.manager.model;

public class ExportRow {

    public ExportRow(String STT,
                     String title,
                     String website,
                     String username,
                     String password,
                     String relatedData) {
    }
}
