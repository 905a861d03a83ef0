/*
 * Authorization failure whose message is always the fixed MESSAGE text, which
 * RestResourceConfiguration returns as the response body.
 */
package com.privedex.ssc.rest.admin;

public class AuthException extends Exception {
  public static final String MESSAGE = "You are not authorized to perfom this action";
  private static final long serialVersionUID = 1422624325945730023L;

  public AuthException() {
  }

  @Override
  public String getMessage() {
    return MESSAGE;
  }

}
