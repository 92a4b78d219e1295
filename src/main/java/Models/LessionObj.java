/*
 * Holds one lesson's data: an int ID, its titles, colour, reference ID, page number, a reading
 * flag and a list of strings, all kept through plain setters and getters.
 */
package Models;

import java.util.ArrayList;

public class LessionObj {

  private int lessonID;
  private String lessonTitle, fLessionTitle, lessonColor, referenceID, lessonPageNum;
  /**
   * This is a boxed Boolean, so it is null until set, and unboxing getReadingStatus() into a
   * boolean before that throws a NullPointerException.
   */
  private Boolean readingStatus;
  /**
   * The list is stored and returned by reference, so any change a caller makes to it shows up in
   * this lesson.
   */
  private ArrayList<String> sectionArray;

  public void setLessionID(int lessonID) {
    this.lessonID = lessonID;
  }

  public int getLessionID() {
    return this.lessonID;
  }

  public void setLessionTitle(String lessonTitle) {
    this.lessonTitle = lessonTitle;
  }

  public String getLessionTitle() {
    return this.lessonTitle;
  }

  public void setFlessionTitle(String fLessionTitle) {
    this.fLessionTitle = fLessionTitle;
  }

  public String getFlessionTitle() {
    return this.fLessionTitle;
  }

  public void setLessionColor(String lessonColor) {
    this.lessonColor = lessonColor;
  }

  public String getLessionColor() {
    return this.lessonColor;
  }

  public void setReadingStatus(Boolean readingStatus) {
    this.readingStatus = readingStatus;
  }

  public Boolean getReadingStatus() {
    return this.readingStatus;
  }

  public void setSectionArray(ArrayList<String> sectionArray) {
    this.sectionArray = sectionArray;
  }

  public ArrayList<String> getSectionArray() {
    return this.sectionArray;
  }

  public void setReferenceID(String referenceID) {
    this.referenceID = referenceID;
  }

  public String getReferenceID() {
    return this.referenceID;
  }

  public void setLessonPageNum(String lessonPageNum) {
    this.lessonPageNum = lessonPageNum;
  }

  public String getLessonPageNum() {
    return this.lessonPageNum;
  }
}
