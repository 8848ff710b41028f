package com.dorromex.persistence.sqlite.builder;

import com.dorromex.persistence.annotation.DataType;
import com.dorromex.utility.Parameter;

/**
 * This class is correspondent to the column (field) on an SQL table.
 */
public class SqlColumn {

    private String mName;
    private DataType mType;
    private String mDefault;
    private boolean mNullable;
    private boolean mPrimaryKey;

    public SqlColumn(String name, DataType type, String defaultValue, boolean isNullable, boolean isKey) {
        Parameter.isNotNull(name, "name must not be null");
        Parameter.isNotNull(type, "type must not be null");
        mName = name;
        mType = type;
        mDefault = defaultValue;
        mNullable = isNullable;
        mPrimaryKey = isKey;
    }

    public String getColumnName() {
        return mName;
    }

    /**
     * This builds one column definition. Example: name "id", type INTEGER, key, not nullable gives
     * "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL".
     */
    public String toCreateStatement() {
        StringBuilder sqlFieldsBuilder = new StringBuilder();
        sqlFieldsBuilder.append(mName);
        sqlFieldsBuilder.append(" ");
        sqlFieldsBuilder.append(getDataTypeString());
        if (mPrimaryKey) {
            sqlFieldsBuilder.append(" PRIMARY KEY");
            // Autoincrement should be applied to a primary key column only if the column is of the type INTEGER
            if (mType == DataType.INTEGER) {
                sqlFieldsBuilder.append(" AUTOINCREMENT");
            }
        }
        // An empty default is treated as no default.
        if (mDefault != null && mDefault.length() > 0) {
            sqlFieldsBuilder.append(" DEFAULT ");
            if (mType == DataType.TEXT) {
                // TEXT defaults are wrapped in single quotes. Other types are inserted verbatim,
                // so a default of "0" on INTEGER gives "DEFAULT 0". Single quotes inside the value are
                // doubled.
                sqlFieldsBuilder.append(String.format("'%s'", mDefault.replace("'", "''")));

            } else {
                sqlFieldsBuilder.append(mDefault);
            }
        }

        if (!mNullable) {
            sqlFieldsBuilder.append(" NOT NULL");
        }
        return sqlFieldsBuilder.toString();
    }

    private String getDataTypeString() {
        String str;
        switch (mType) {
            case INTEGER:
                str = "INTEGER";
                break;
            case REAL:
                str = "REAL";
                break;
            case TEXT:
                str = "TEXT";
                break;
            case BLOB:
                str = "BLOB";
                break;
            case NUMERIC:
                str = "NUMERIC";
                break;
            default:
                // A type not listed here gives an empty type name, so the definition is the name
                // followed only by its constraints.
                str = "";
                break;
        }
        return str;
    }
}
