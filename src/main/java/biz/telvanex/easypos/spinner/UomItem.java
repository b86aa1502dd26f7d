/*
 * Unit of measure with its price as text; the spinner shows only the unit, and the price travels
 * with the selected item.
 */
package biz.telvanex.easypos.spinner;

public class UomItem {
    private String unit;
    private String price;

    public String getUnit() {
        return unit;
    }

    public void setUom(String unit) {
        this.unit = unit;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    // The spinner shows this text for the item
    @Override
    public String toString() {
        return unit;
    }
}
