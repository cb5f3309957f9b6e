/*
 * Pairs a raw map of values with a timestamp; both fields are set in the constructor and read
 * directly.
 */
package com.lorromex.common;

import java.util.Map;

class Snapshot
{
   Map values;
   long timestamp;

   Snapshot( Map values, long timestamp )
   {
      this.values = values;
      this.timestamp = timestamp;
   }
}
