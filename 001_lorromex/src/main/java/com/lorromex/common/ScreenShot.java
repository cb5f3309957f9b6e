/*
 * Captures the whole default screen and saves it in persistent Store entries keyed by the shot id.
 * Each shot uses "ss-<id>" for metadata, "ss-<id>-s" for the image and "ss-<id>-l", which this
 * class only removes; the static helpers list and delete these entries. capture commits the image
 * store straight away but only puts the time into the main store, so commit must follow for the
 * time to persist.
 */
package com.lorromex.common;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScreenShot
{
   enum Params
   {
      /**
       * Only shot and time are written in this class.
       */
      shot, time, area, resize, lastImgUpload, lastImgUploadUrl, wasReady;
   }

   private String id;
   private Store store;

   public static boolean deleteShot(
      String id )
   {
      Store.remove( "ss-" + id + "-s" );
      Store.remove( "ss-" + id + "-l" );
      return Store.remove( "ss-" + id );
   }

   public static Map<String, Date> listShots()
   {
      Map<String, Date> map = new HashMap<String, Date>();

      // Image and companion entries end in -s or -l and are skipped; each remaining name yields
      // its id after "ss-", for example "ss-123" gives "123", paired with the stored time.
      for ( Iterator<String> itor = AppDirHolder.getDir().listPrefixed( "ss-", "", false ).iterator(); itor
         .hasNext(); )
      {
         String name = itor.next();

         if ( name.endsWith( "-s" ) || name.endsWith( "-l" ) )
         {
            continue;
         }

         long time = Store.getLong( name );

         String scId = name.substring( "ss-".length() );

         map.put( scId, new Date( time ) );
      }

      return map;
   }

   public static void deleteAllShots()
   {
      // For each listed name, the -s and -l companions are removed along with the name itself.
      for ( Iterator<String> itor = AppDirHolder.getDir().listPrefixed( "ss-", "", false )
         .iterator(); itor.hasNext(); )
      {
         String name = itor.next();

         Store.remove( name + "-s" );
         Store.remove( name + "-l" );
         Store.remove( name );
      }
   }

   public ScreenShot()
   {
      // The default id is the current time in milliseconds, so two shots made in the same
      // millisecond share an id.
      this( String.valueOf( System.currentTimeMillis() ) );
   }

   public ScreenShot( String id )
   {
      this.id = id;

      store = Store.open( "ss-" + this.id );
   }

   public String getId()
   {
      return id;
   }

   public void capture()
   {
      long start = System.currentTimeMillis();
      {
         try
         {
            Robot robot = new Robot();
            // The capture rectangle starts at 0,0 and has the toolkit's screen size, so it covers
            // the default screen.
            BufferedImage image = robot.createScreenCapture( new Rectangle(
               Toolkit.getDefaultToolkit().getScreenSize() ) );

            Store s = Store.open( "ss-" + id + "-s" );
            s.put( Params.shot, new StoredImage( image ) );
            s.commit();
         }
         catch ( AWTException ex )
         {
            throw new RuntimeException( "Failed to take screen shot.", ex );
         }
      }

      store.put( Params.time, Long.valueOf( start ) );
   }

   public void commit()
   {
      store.commit();
   }
}
