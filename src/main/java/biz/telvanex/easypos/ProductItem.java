package biz.telvanex.easypos;

/**
 * One product's fields, all held as strings, including price and quantity, so callers must parse
 * them before doing arithmetic. notes and code have setters only and cannot be read back through
 * this class.
 */
public class ProductItem {

    private String id;
    private String name;
    private String price;
    private String quantity;
    private String unit;
    private String imageUrl;

    private String barcode;
    private String description;
    private String category;
    private String supplier;
    private String location;
    private String notes;
    private String code;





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

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNotes(String notes){

        this.notes = notes;
    }

    public void setCode(String code){
        this.code = code;
    }
}
