/*
 * One BsoAdapter row; status selects the type label colour.
 */
package app.model;

public class BsoItem {
    public String id;
    public String name;
    public String type;
    public String area;
    public String time;
    public int status;
}
