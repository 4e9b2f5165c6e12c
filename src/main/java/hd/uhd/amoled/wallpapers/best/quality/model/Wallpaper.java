/*
 * Holds one row of album_info, and GalleryDao_Impl binds and reads it column by column. getId,
 * getName and getFileName all return the same id field. Only rowId and downloadcount can change
 * after construction.
 */
package hd.uhd.amoled.wallpapers.best.quality.model;

/**
 * One row of album_info. The id is the image's file name on the server.
 */
public class Wallpaper {
    /**
     * Stays 0 until setRowId. The DAO's insert binds 0 as NULL so SQLite picks the _id, and every
     * DAO query sets it from the _id column.
     */
    private int rowId;
    private String id;
    private String catname;
    private String uhd;
    private int viewcount;
    private int favcount;
    private int downloadcount;
    /**
     * The DAO's editors' choice queries compare this with exactly 'yes'. Any other value, NULL
     * included, leaves the row out.
     */
    private String editorschoice;

    public Wallpaper(String id, String catname, String uhd, int viewcount, int favcount, int downloadcount, String editorschoice) {
        this.id = id;
        this.catname = catname;
        this.uhd = uhd;
        this.viewcount = viewcount;
        this.favcount = favcount;
        this.downloadcount = downloadcount;
        this.editorschoice = editorschoice;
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

    public String getName() {
        return id;
    }

    public String getFileName() {
        return id;
    }

    public String getCatname() {
        return catname;
    }

    public String getUhd() {
        return uhd;
    }

    public int getViewcount() {
        return viewcount;
    }

    public int getFavcount() {
        return favcount;
    }

    public int getDownloadcount() {
        return downloadcount;
    }

    public void setDownloadcount(int downloadcount) {
        this.downloadcount = downloadcount;
    }

    public String getEditorschoice() {
        return editorschoice;
    }
}
