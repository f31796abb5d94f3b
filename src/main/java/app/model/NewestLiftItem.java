/*
 * One NewestLiftAdapter row: id, title, image address and price text.
 */
package app.model;

public class NewestLiftItem {
    public String id;
    public String title;
    public String imageUrl;
    public String price;
}
