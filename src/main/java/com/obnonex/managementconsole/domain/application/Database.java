/*
 * Lists the database kinds an application can declare, each tied to the lowercase text that
 * identifies it in rules files.
 */
package com.obnonex.managementconsole.domain.application;

public enum Database {
    NONE("none"),
    MARIADB("mariadb"),
    MSSQL("mssql"),
    MYSQL("mysql"),
    ORACLE("oracle"),
    DB2("db2"),
    SYBASE("sybase"),
    ANY("any");

    private final String rulesFileValue;

    Database(String rulesFileValue) {
        this.rulesFileValue = rulesFileValue;
    }

    /**
     * Matches ignoring case, so "MySQL" gives MYSQL. Unknown text or null gives null.
     */
    public static Database getFromString(String value) {
        for (Database database: Database.values()) {
            if (database.rulesFileValue.equalsIgnoreCase(value)) {
                return database;
            }
        }
        return null;
    }
}
