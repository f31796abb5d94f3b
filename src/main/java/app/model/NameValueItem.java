/*
 * Plain holder pairing a string name with a string value.
 */
package app.model;

public class NameValueItem {
    public String name;
    public String value;
}
