// Stand-in for com.objectspace.jgl.Pair (JGL collection library, not served by any registry):
// two objects held together, with the members the project uses.
package com.objectspace.jgl;

public class Pair implements java.io.Serializable {

  public Object first;
  public Object second;

  public Pair(Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  public boolean equals(Object o) {
    if (!(o instanceof Pair)) {
      return false;
    }
    Pair p = (Pair) o;
    return java.util.Objects.equals(first, p.first) && java.util.Objects.equals(second, p.second);
  }

  public int hashCode() {
    return java.util.Objects.hash(first, second);
  }

  public String toString() {
    return "Pair( " + first + ", " + second + " )";
  }
}
