package uk.co.welnovel.nre.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One tweet of an operator's feed: its text and when it was posted.
 */
public class Tweet {

  /**
   * The feed's date form, e.g. "Wed Aug 27 13:08:45 +0000 2025".
   */
  private static final String CREATED_AT_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";

  private String text;
  private long createdAt;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * @return epoch milliseconds, 0 when the date could not be read
   */
  public long getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(String createdAt) {
    try {
      this.createdAt = new SimpleDateFormat(CREATED_AT_FORMAT, Locale.ENGLISH).parse(createdAt).getTime();
    } catch (ParseException e) {
      this.createdAt = 0;
    }
  }
}
