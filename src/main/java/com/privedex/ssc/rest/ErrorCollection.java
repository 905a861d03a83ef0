/*
 * Carries the error body of REST responses as two JAXB-serialized lists: plain message strings,
 * and ValidationErrors tied to a field. Each append adds to one list and returns this, so calls
 * can be chained.
 */
package com.privedex.ssc.rest;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Collection of errors, which could be transfered ober the wire in case of some errors.
 */

@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ErrorCollection {

  @XmlElement
  private final Collection<String> errorMessages;

  @XmlElement
  private final Collection<ValidationError> errors;

  /**
   * Both lists start empty, so a collection with nothing appended serializes with empty lists
   * rather than missing ones.
   */
  public ErrorCollection() {
    errorMessages = new ArrayList<String>();
    errors = new ArrayList<ValidationError>();
  }

  public ErrorCollection append(String msg) {
    errorMessages.add(msg);
    return this;
  }

  /**
   * Adds every element of the given collection to the validation errors, in that collection's
   * iteration order.
   */
  public ErrorCollection append(Collection<ValidationError> errors) {
    this.errors.addAll(errors);
    return this;
  }

  public ErrorCollection append(ValidationError error) {
    this.errors.add(error);
    return this;
  }
}
