/*
 * Names the Properties keys DBConnector reads and writes for its settings, and the two
 * property-change names it fires to itself for catalog requests.
 */
package utils;

public interface DBInterface {
    static final String SQL_DRIVER = "SQLDriver";
    static final String SQL_HOST = "SQLHost";
    static final String SQL_PORT = "SQLPort";
    static final String SQL_CATALOG = "SQLCatalog";
    static final String SQL_USERNAME = "SQLUsername";
    static final String SQL_PASSWORD = "SQLPassword";
    static final String SQL_MESSAGE_CREATE_NEW = "SQLCreateCatalog";
    static final String SQL_MESSAGE_CATALOG_CHANGE = "SQLChangeCatalog";
}
