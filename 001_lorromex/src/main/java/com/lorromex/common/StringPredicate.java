/*
 * Single-method test that maps a string to true or false, so it can be given as a lambda or a
 * method reference.
 */
package com.lorromex.common;

public interface StringPredicate
{
   public boolean test(
      String test );
}
