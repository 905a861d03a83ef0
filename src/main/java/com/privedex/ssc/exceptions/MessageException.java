/*
 * Collects user-facing message items inside a checked exception that is itself a Collection, so
 * callers can add messages, test hasMessages and then throw it once. Every Collection method
 * delegates to one ArrayList reached only through getMessageItems, which creates it on first use,
 * so no method ever sees a null list. printStackTrace replaces the default output with the class
 * name, time, cause, each item's message and at most three stack frames.
 */
package com.privedex.ssc.exceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class MessageException extends Exception implements Collection<MessageItem> {

  /**
   * Platform line separator, read once when the class loads.
   */
  public static String newline = System.getProperty("line.separator");

  private static final long serialVersionUID = -7507054813463948463L;

  private ArrayList<MessageItem> messageItems;

  /**
   * Manually cutting the stack trace: prints the message items and the first three stack frames.
   *
   */
  @Override
  public void printStackTrace() {
    // The loop below prints at most the first three of these frames, or fewer when the trace is
    // shorter.
    StackTraceElement[] original = super.getStackTrace();

    System.err.print(this.getClass().getName() + " at " + new Date());
    if (this.getCause() != null) {
      System.err.println(this.getCause());
    } else {
      System.err.println();
    }

    for (MessageItem i : getMessageItems()) {
      System.err.println("*" + i.getMessage());
    }

    for (int i = 0; i < 3 && i < original.length; i++) {
      System.err.println("       at " + original[i]);
    }
  }

  /**
   * Creates the list on the first call and returns the same live list after that, so changes made
   * through the returned list show up in size, iterator and the other delegating methods.
   */
  public ArrayList<MessageItem> getMessageItems() {
    if (this.messageItems != null) {
      return this.messageItems;
    }
    this.messageItems = new ArrayList<MessageItem>();
    return this.messageItems;
  }

  public MessageException() {
    super();
  }

  /**
   * A null message still produces an item here, while the MessageItem constructor below skips a
   * null item.
   */
  public MessageException(String message) {
    this.getMessageItems().add(new MessageItem(message));
  }

  public MessageException(MessageItem messageItem) {
    if (messageItem != null) {
      this.getMessageItems().add(messageItem);
    }
  }

  public boolean add(String message) {
    return this.getMessageItems().add(new MessageItem(message));
  }

  @Override
  public boolean add(MessageItem messageItem) {
    if (messageItem == null) {
      return false;
    }
    return this.getMessageItems().add(messageItem);
  }

  /**
   * Copies the other exception's items into this one; the other exception keeps its own list
   * unchanged.
   */
  public void add(MessageException messageException) {
    if (messageException == null) {
      return;
    }
    this.getMessageItems().addAll(messageException.getMessageItems());
  }

  public boolean hasMessages() {
    return !this.isEmpty();
  }

  @Override
  public boolean addAll(Collection<? extends MessageItem> c) {
    return this.getMessageItems().addAll(c);
  }

  @Override
  public void clear() {
    this.getMessageItems().clear();
  }

  @Override
  public boolean contains(Object o) {
    return this.getMessageItems().contains(o);
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    return this.getMessageItems().containsAll(c);
  }

  @Override
  public boolean isEmpty() {
    return this.getMessageItems().isEmpty();
  }

  @Override
  public Iterator<MessageItem> iterator() {
    return this.getMessageItems().iterator();
  }

  @Override
  public boolean remove(Object o) {
    return this.getMessageItems().remove(o);
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    return this.getMessageItems().removeAll(c);
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    return this.getMessageItems().retainAll(c);
  }

  @Override
  public int size() {
    return this.getMessageItems().size();
  }

  @Override
  public Object[] toArray() {
    return this.getMessageItems().toArray();
  }

  @Override
  public <T> T[] toArray(T[] a) {
    return this.getMessageItems().toArray(a);
  }

}
