/*
 * One HomeTypeAdapter entry: a title and a drawable resource id.
 */
package app.model;

public class HomeTypeItem {
    public String title;
    public int iconRes;
}
