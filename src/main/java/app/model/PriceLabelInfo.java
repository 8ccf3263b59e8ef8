/*
 * A mutable bean with an int id, three label strings and a name, all filled by setters and read
 * back unchanged. Nothing is checked or derived, so an unset label reads as null and the id reads
 * as 0.
 */
package app.model;

/**
 * The price labels of a menu (for example sizes): up to three labels and the id of the set.
 */
public class PriceLabelInfo {
    private int id;
    /**
     * Each label is independent, so a null label1 does not shift label2 or label3 into its place.
     */
    private String label1;
    private String label2;
    private String label3;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel1() {
        return label1;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public String getLabel2() {
        return label2;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public String getLabel3() {
        return label3;
    }

    public void setLabel3(String label3) {
        this.label3 = label3;
    }

    /** The menu category's name. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
