package com.privedex.ssc.rest;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * One validation error, bound to a field or not, which could be transfered over the wire. The
 * flag alone tells whether a validation failed.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ValidationError {

  @XmlElement
  private final String field;

  @XmlElement
  private final String error;

  @XmlElement
  private final boolean hasError;

  /**
   * The no-arg constructor exists for JAXB.
   */
  private ValidationError() {
    this(null, null, false);
  }

  private ValidationError(String field, String error, boolean hasError) {
    this.field = field;
    this.error = error;
    this.hasError = hasError;
  }

  public ValidationError(String field, String error) {
    this(field, error, true);
  }

  public ValidationError(String error) {
    this(null, error, true);
  }

  public ValidationError(boolean hasError) {
    this(null, null, hasError);
  }
}
