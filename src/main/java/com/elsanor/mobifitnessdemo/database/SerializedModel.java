package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A settings object kept as JSON text in one row (1 = account settings, 2 = franchise settings).
 */
@DatabaseTable
public class SerializedModel {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField(dataType = DataType.LONG_STRING)
    private String data;

    public void setId(long id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
