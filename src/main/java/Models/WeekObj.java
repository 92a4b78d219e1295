/*
 * Holds one week's data (an int ID, title, colour, reference ID, reading flag and a list of
 * strings) through plain setters and getters.
 */
package Models;

import java.util.ArrayList;

public class WeekObj
{

    private int weekID;
    private String weekTitle, weekColor, referenceID;
    /**
     * This is a boxed Boolean, so it is null until set, and unboxing getReadingStauts() before
     * that throws a NullPointerException.
     */
    private Boolean readingStauts;
    /**
     * The list is stored and returned by reference, not copied, so edits a caller makes to it are
     * seen through this week.
     */
    private ArrayList<String> lessionArray;

    public void setWeekID(int weekID) {
        this.weekID = weekID;
    }

    public int getWeekID()  {
        return this.weekID;
    }

    public void setWeekTitle(String weekTitle) {
        this.weekTitle = weekTitle;
    }

    public String getWeekTitle()  {
        return this.weekTitle;
    }

    public void setWeekColor(String weekColor) {
        this.weekColor = weekColor;
    }

    public String getWeekColor()  {
        return this.weekColor;
    }

    public void setReadingStauts(Boolean readingStauts) {
        this.readingStauts = readingStauts;
    }

    public Boolean getReadingStauts()  {
        return this.readingStauts;
    }

    public void setLessionArray(ArrayList<String> lessionArray) {
        this.lessionArray = lessionArray;
    }

    public ArrayList<String> getLessionArray()  {
        return this.lessionArray;
    }

    public void setReferenceID(String referenceID) {
        this.referenceID = referenceID;
    }

    public String getReferenceID()  {
        return this.referenceID;
    }
}
