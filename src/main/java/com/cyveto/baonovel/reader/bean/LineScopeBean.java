/*
 * Plain holder that pairs a string with a float array and a separate right-hand float value. It
 * only stores what its setters receive, and it keeps the array by reference.
 */
package com.cyveto.baonovel.reader.bean;

public class LineScopeBean {

  private float rightScope;
  private float[] scope;
  private String content;

  public float getRightScope() {
    return rightScope;
  }

  public void setRightScope(float rightScope) {
    this.rightScope = rightScope;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public float[] getScope() {
    return scope;
  }

  public void setScope(float[] scope) {
    this.scope = scope;
  }
}
