/*
 * Holds one process-wide partner id. Setting the same value again is allowed, while any other
 * value, including null once an id is set, throws IllegalStateException.
 */
package com.lorromex.common;

public class PartnerConfig
{
   private static String partnerId = null;

   public static String getPartnerId()
   {
      return partnerId;
   }

   public static void setPartnerId(
      String partnerId )
   {
      if ( getPartnerId() != null && !getPartnerId().equals( partnerId ) )
      {
         throw new IllegalStateException( "Can't use partner id." );
      }

      PartnerConfig.partnerId = partnerId;
   }
}
