package biz.telvanex.easypos.spinner;

public class CategoryItem {
    private String name;

    public String getName() {
        return name;
    }

    public void setCategory(String name) {
        this.name = name;
    }

    // The spinner shows this text for the item
    @Override
    public String toString() {
        return name;
    }
}
