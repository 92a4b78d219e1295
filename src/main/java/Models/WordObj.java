/*
 * Holds one word's data: int ID and type, reference ID, title with pronunciation and translation,
 * references for an image and two audio items, and two flags for recorded and playing state.
 * Everything is kept through plain setters and getters.
 */
package Models;

public class WordObj {
  private int wordID, wordType;
  private String wordRefID, wordTitle,
          wordTitlePron, wordTitleTrans,
          wordImageReference, wordAudioReference,
          wordAudioTransReference;
  /**
   * Both flags start false on every new word; wordID and wordType start at 0 as Java ints do.
   */
  private boolean wordIsRecorded = false, isWordPlaying=false;

  public void setWordID(int wordID) {
    this.wordID = wordID;
  }

  public int getWordID()  {
    return this.wordID;
  }

  public String getWordRefID() {
    return wordRefID;
  }

  public void setWordRefID(String wordRefID) {
    this.wordRefID = wordRefID;
  }

  public String getWordTitle() {
    return wordTitle;
  }

  public void setWordTitle(String wordTitle) {
    this.wordTitle = wordTitle;
  }

  public String getWordTitlePron() {
    return wordTitlePron;
  }

  public void setWordTitlePron(String wordTitlePron) {
    this.wordTitlePron = wordTitlePron;
  }

  public String getWordTitleTrans() {
    return wordTitleTrans;
  }

  public void setWordTitleTrans(String wordTitleTrans) {
    this.wordTitleTrans = wordTitleTrans;
  }

  public String getWordImageReference() {
    return wordImageReference;
  }

  public void setWordImageReference(String wordImageReference) {
    this.wordImageReference = wordImageReference;
  }

  public String getWordAudioReference() {
    return wordAudioReference;
  }

  public void setWordAudioReference(String wordAudioReference) {
    this.wordAudioReference = wordAudioReference;
  }

  public String getWordAudioTransReference() {
    return wordAudioTransReference;
  }

  public void setWordAudioTransReference(String wordAudioTransReference) {
    this.wordAudioTransReference = wordAudioTransReference;
  }

  public boolean isWordIsRecorded() {
    return wordIsRecorded;
  }

  public void setWordIsRecorded(boolean wordIsRecorded) {
    this.wordIsRecorded = wordIsRecorded;
  }

  public void setWordType(int wordType) {
    this.wordType = wordType;
  }

  public int getWordType() {
    return wordType;
  }
  /**
   * Takes a boxed Boolean but stores it in a primitive field, so passing null throws a
   * NullPointerException when it is unboxed.
   */
  public void setWordPlaying(Boolean isWordPlaying) {
    this.isWordPlaying = isWordPlaying;
  }

  /**
   * Reads the same flag that setWordPlaying writes.
   */
  public boolean getPlayingStatus()  {
    return this.isWordPlaying;
  }
}
