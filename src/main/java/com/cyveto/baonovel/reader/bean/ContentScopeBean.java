/*
 * Holds text split into pieces, each with a float line position, alongside a separate list of
 * float arrays. Each ContentBean pairs one piece of text with its line position, and the outer
 * bean keeps the list of pieces next to the list of arrays.
 */
package com.cyveto.baonovel.reader.bean;

import java.util.ArrayList;

public class ContentScopeBean {

  private ArrayList<float[]> scopes;
  private ArrayList<ContentBean> strings;

  public ArrayList<float[]> getScope() {
    return scopes;
  }

  public void setScope(ArrayList<float[]> scope) {
    this.scopes = scope;
  }

  public ArrayList<ContentBean> getStrings() {
    return strings;
  }

  public void setStrings(ArrayList<ContentBean> strings) {
    this.strings = strings;
  }


  public static class ContentBean {
    String content;
    float linePosition;

    public String getContent() {
      return content;
    }
    public void setContent(String content) {
      this.content = content;
    }
    public float getLinePosition() {
      return linePosition;
    }
    public void setLinePosition(float linePosition) {
      this.linePosition = linePosition;
    }

  }
}
