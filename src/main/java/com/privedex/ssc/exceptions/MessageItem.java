/*
 * Holds one message text with an optional key and an integer severity, and serves as the element
 * type that MessageException collects.
 */
package com.privedex.ssc.exceptions;

public class MessageItem {

  // common error messages
  public static String BAD_LOGIN = "Could not locate a user with that mail and password.";
  public static String BAD_MAIL = "You must specify a valid mail address.";
  public static String BAD_NAME = "You must specify a name.";
  public static String BAD_PASSWORD =
      "Your password must be at least 6 characters long and only contain alphanumeric characters (0-9,a-z and A-Z).";
  public static String BAD_WEBACTION = "Internal Error: WebActionItem could not be found";
  public static String NOT_STORED = "No data was saved!";

  /**
   * Constructors without a level leave severity at the int default 0, which equals SEVERITY_ERROR,
   * so items created without a level count as errors.
   */
  public static int SEVERITY_ERROR = 0;
  public static int SEVERITY_NORMAL = 1;
  public static int SEVERITY_SUCCESS = 2;

  private String key;
  private String message;
  private int severity;

  public MessageItem(String errorMessage) {
    this.message = errorMessage;
  }

  public MessageItem(String errorMessage, int level) {
    this.message = errorMessage;
    this.severity = level;
  }

  /**
   * In the two-String form the first argument is the key, so a lone message must use the
   * one-argument constructor.
   */
  public MessageItem(String key, String errorMessage) {
    this.message = errorMessage;
    this.key = key;
  }

  public MessageItem(String key, String errorMessage, int level) {
    this.message = errorMessage;
    this.severity = level;
    this.key = key;
  }

  public String getKey() {
    return this.key;
  }

  public String getMessage() {
    return this.message;
  }

  public int getSeverity() {
    return this.severity;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setMessage(String message, int level) {
    this.message = message;
    this.severity = level;
  }

  /**
   * Returns only the message, so key and severity never appear, and a null message gives null.
   */
  @Override
  public String toString() {
    return this.message;
  }
}
