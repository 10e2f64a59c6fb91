// Stand-in for React Native's JavaOnlyArray: a ReadableArray kept in a Java list, as JS would pass one.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {
  private final List<Object> backingList;

  private JavaOnlyArray(Object... values) {
    backingList = new ArrayList<>(Arrays.asList(values));
  }

  public static JavaOnlyArray of(Object... values) {
    return new JavaOnlyArray(values);
  }

  @Override
  public int size() {
    return backingList.size();
  }

  @Override
  public String getString(int index) {
    return (String) backingList.get(index);
  }
}
