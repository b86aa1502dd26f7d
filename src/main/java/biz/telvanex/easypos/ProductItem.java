/*
 * Plain mutable holder for one product record; each accessor reads or writes its field directly
 * with no checks, so any field may be null until it is set.
 */
package biz.telvanex.easypos;

/**
 * One product's fields, all held as strings, including price and quantity, so callers must parse
 * them before doing arithmetic. barcode and condition have setters only and cannot be read back
 * through this class.
 */
public class ProductItem {

    private String id;
    /**
     * ProductAdapter shows this as the row label and also copies it into lastProductName.
     */
    private String name;
    private String price;
    private String quantity;
    private String unit;
    /**
     * ProductAdapter passes this string to both Picasso and PicassoPalette when binding a row.
     */
    private String imageUrl;

    /**
     * Stored exactly as given; nothing here computes tax or discount from these values.
     */
    private String tax;
    private String discount;
    private String taxCode;
    /**
     * category and subCategory are free text; no check ties a subCategory to its category.
     */
    private String category;
    private String subCategory;
    private String barcode;
    private String condition;





    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the raw text, so a null or non-numeric price fails only when a caller parses it.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setBarcode(String barcode){

        this.barcode = barcode;
    }

    public void setCondition(String condition){
        this.condition = condition;
    }
}
