/*
 * Holds one book's catalogue data (IDs, order, state, region, title, two language names, image and
 * database paths, barcode and QR strings) along with download and extraction flags kept in
 * two-slot arrays. Every field is a plain get/set pair except clone. clone returns a copy with its
 * own arrays, so progress flags can change on the copy without touching the original.
 */
package Models;

public class BookObj implements Cloneable {
  private int bookID, bookOrder, bookState;

  public int getBookRegion() {
    return bookRegion;
  }

  public void setBookRegion(int bookRegion) {
    this.bookRegion = bookRegion;
  }

  /**
   * Like the other int fields, this stays 0 until setBookRegion is called; Java allows it to be
   * declared after the accessors that use it.
   */
  private int bookRegion;
  private String bookTitle, bookLanguageOne, bookLanguageTwo, bookCoverImagePath, bookBarcodeImagePath, bookDataBasePath,
          bookBarcode, bookQRCode;
  private boolean isDownloadStatusOne, isDownloadStatusTwo;
  /**
   * Each progress array starts with two slots, all 0 or false. Nothing here checks length, so a
   * setter can install an array of any size, and code that reads slot 1 depends on what was passed
   * in.
   */
  private long[] download_id = {0, 0};
  private boolean isdownloading[] = {false, false};
  private boolean ispackdownloaded[] = {false, false};
  private boolean isextracting[] = {false, false};
  private boolean isextracted[] = {false, false};

  public int getBookID() {
    return bookID;
  }

  public void setBookID(int bookID) {
    this.bookID = bookID;
  }

  public int getBookOrder() {
    return bookOrder;
  }

  public void setBookOrder(int bookOrder) {
    this.bookOrder = bookOrder;
  }

  public String getBookTitle() {
    return bookTitle;
  }

  public void setBookTitle(String bookTitle) {
    this.bookTitle = bookTitle;
  }

  public String getBookLanguageOne() {
    return bookLanguageOne;
  }

  public void setBookLanguageOne(String bookLanguageOne) {
    this.bookLanguageOne = bookLanguageOne;
  }

  public String getBookLanguageTwo() {
    return bookLanguageTwo;
  }

  public void setBookLanguageTwo(String bookLanguageTwo) {
    this.bookLanguageTwo = bookLanguageTwo;
  }

  public boolean isDownloadStatusOne() {
    return isDownloadStatusOne;
  }

  public void setDownloadStatusOne(boolean isDownloadStatusOne) {
    this.isDownloadStatusOne = isDownloadStatusOne;
  }

  public boolean isDownloadStatusTwo() {
    return isDownloadStatusTwo;
  }

  public void setDownloadStatusTwo(boolean isDownloadStatusTwo) {
    this.isDownloadStatusTwo = isDownloadStatusTwo;
  }

  public String getBookCoverImagePath() {
    return bookCoverImagePath;
  }

  public void setBookCoverImagePath(String bookCoverImagePath) {
    this.bookCoverImagePath = bookCoverImagePath;
  }

  public String getBookBarcodeImagePath() {
    return bookBarcodeImagePath;
  }

  public void setBookBarcodeImagePath(String bookBarcodeImagePath) {
    this.bookBarcodeImagePath = bookBarcodeImagePath;
  }

  public String getBookDataBasePath() {
    return bookDataBasePath;
  }

  public void setBookDataBasePath(String bookDataBasePath) {
    this.bookDataBasePath = bookDataBasePath;
  }

  public String getBookBarcode() {
    return bookBarcode;
  }

  public void setBookBarcode(String bookBarcode) {
    this.bookBarcode = bookBarcode;
  }

  public int getBookState() {
    return bookState;
  }

  public void setBookState(int bookState) {
    this.bookState = bookState;
  }

  /**
   * Returns the stored array itself, not a copy, so a write such as getDownload_id()[0] = 42
   * changes this object's state directly.
   */
  public long[] getDownload_id() {
    return download_id;
  }

  /**
   * Stores the caller's array by reference, so later writes by the caller show up in this object;
   * clone is the only method here that copies an array.
   */
  public void setDownload_id(long[] download_id) {
    this.download_id = download_id;
  }

  /**
   * Like the other flag getters, this hands out the live array, so setting an element through it
   * updates this book without a setter call.
   */
  public boolean[] getIsdownloading() {
    return isdownloading;
  }

  public void setIsdownloading(boolean[] isdownloading) {
    this.isdownloading = isdownloading;
  }

  public boolean[] getIspackdownloaded() {
    return ispackdownloaded;
  }

  public void setIspackdownloaded(boolean[] ispackdownloaded) {
    this.ispackdownloaded = ispackdownloaded;
  }

  public boolean[] getIsextracting() {
    return isextracting;
  }

  public void setIsextracting(boolean[] isextracting) {
    this.isextracting = isextracting;
  }

  public boolean[] getIsextracted() {
    return isextracted;
  }

  public void setIsextracted(boolean[] isextracted) {
    this.isextracted = isextracted;
  }

  public void setBookQRCode(String bookQRCode) {
    this.bookQRCode = bookQRCode;
  }

  public String getBookQRCode() {
    return bookQRCode;
  }
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Object.clone copies every field value as is, so at this point the copy still shares all five
    // arrays with this object.
    BookObj EditableObject = (BookObj) super.clone();
    // Deep copy
    EditableObject.setIsdownloading(isdownloading.clone());
    EditableObject.setIspackdownloaded(ispackdownloaded.clone());
    EditableObject.setDownload_id(download_id.clone());
    EditableObject.setIsextracting(isextracting.clone());
    EditableObject.setIsextracted(isextracted.clone());
    // The String fields stay shared, which is harmless because Strings are immutable. Without the
    // array copies above, marking one object as downloading would also mark the other.
    return EditableObject;
  }
}
