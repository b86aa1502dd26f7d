package biz.telvanex.easypos.spinner;

public class SubCategoryItem {
    private String name;

    public String getName() {
        return name;
    }

    public void setSubCategory(String name) {
        this.name = name;
    }

    // The spinner shows this text for the item
    @Override
    public String toString() {
        return name;
    }
}
