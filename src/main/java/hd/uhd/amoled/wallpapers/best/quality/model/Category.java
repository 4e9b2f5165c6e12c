/*
 * Holds one row of the categories table: _id as rowId, plus id, title and package name. getImage
 * and getId both return id, and getName and getTitle both return title, so each pair reads a
 * single field.
 */
package hd.uhd.amoled.wallpapers.best.quality.model;

/**
 * One row of categories. The id is the category's image name, such as "abstract.jpg".
 */
public class Category {
    /**
     * The constructor does not set it, so it stays 0 until setRowId. The DAO's insert turns a 0
     * into NULL so that SQLite chooses the _id, and its queries fill it from the _id column.
     */
    private int rowId;
    private String id;
    private String title;
    private String packageName;

    public Category(String id, String title, String packageName) {
        this.id = id;
        this.title = title;
        this.packageName = packageName;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }
}
