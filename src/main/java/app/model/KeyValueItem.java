/*
 * Plain holder pairing a string key with a string value.
 */
package app.model;

public class KeyValueItem {
    public String key;
    public String value;
}
