/*
 * Holds one section's data: an int ID and type, its title, colour, time span, three string
 * reference IDs and a reading flag, all kept through plain setters and getters.
 */
package Models;

public class SectionObj {
  /**
   * Both ints default to 0 until set, so a section that was never given a type reads back as type
   * 0.
   */
  private int sectionID, sType;
  /**
   * The reference IDs and the time span are kept as Strings, so no format or link to other objects
   * is checked here.
   */
  private String sectionTitle, sectionColor, sectionRefID, weekRefID, lessonRefID, timeSpan;
  /**
   * A boxed Boolean that is null until set; unboxing it before then throws a NullPointerException.
   */
  private Boolean readingStatus;

  public void setSectionID(int sectionID) {
    this.sectionID = sectionID;
  }

  public int getSectionID() {
    return this.sectionID;
  }

  public void setSectionRefID(String sectionRefID) {
    this.sectionRefID = sectionRefID;
  }

  public String getSectionRefID() {
    return this.sectionRefID;
  }

  public void setWeekRefID(String weekRefID) {
    this.weekRefID = weekRefID;
  }

  public String getWeekRefID() {
    return this.weekRefID;
  }

  public void setLessonRefID(String lessonRefID) {
    this.lessonRefID = lessonRefID;
  }

  public String getLessonRefID() {
    return this.lessonRefID;
  }

  public void setTimeSpan(String timeSpan) {
    this.timeSpan = timeSpan;
  }

  public String getTimeSpan() {
    return this.timeSpan;
  }

  public void setSectionTitle(String sectionTitle) {
    this.sectionTitle = sectionTitle;
  }

  public String getSectionTitle() {
    return this.sectionTitle;
  }

  public void setSectionColor(String sectionColor) {
    this.sectionColor = sectionColor;
  }

  public String getSectionColor() {
    return this.sectionColor;
  }

  public void setReadingStatus(Boolean readingStatus) {
    this.readingStatus = readingStatus;
  }

  public Boolean getReadingStatus() {
    return this.readingStatus;
  }

  public void setsType(int sType) {
    this.sType = sType;
  }

  public int getsType() {
    return this.sType;
  }
}
