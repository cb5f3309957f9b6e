/*
 * java.util.logging formatter that writes each record as its localized date and time, the level's
 * localized name, the formatted message and a line separator, followed by the stack trace when one
 * is attached. One Date and one argument array are reused for every record, so format is
 * synchronized to keep concurrent records from overwriting each other's timestamp.
 */
package com.lorromex.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class LogFormatter extends Formatter
{
   /*
    * Formats the record time as date and time.
    */
   private MessageFormat dateFormat = new MessageFormat(
      "{0,date} {0,time}" );
   private Date date = new Date();
   /**
    * The array holds the same Date that format updates, so the MessageFormat sees each record's
    * time without new allocation.
    */
   private Object[] args = new Object[] { date };
   private String lineSeparator = System.getProperty( "line.separator" );

   /**
    * Format the log record in the following format: "[timestamp] [level]:
    * message"
    * 
    * @param logRecord
    *            the log record to format
    */
   @Override
   public synchronized String format(
      LogRecord logRecord )
   {
      StringBuffer output = new StringBuffer();

      date.setTime( logRecord.getMillis() );

      StringBuffer tmp = new StringBuffer();
      dateFormat.format( args, tmp, null );
      output.append( tmp ).append( " " );

      // Formatter.formatMessage applies the record's parameters and resource bundle to the raw
      // message.
      String msg = formatMessage( logRecord );

      output.append( logRecord.getLevel().getLocalizedName() ).append( ": " );
      output.append( msg ).append( lineSeparator );

      if ( logRecord.getThrown() != null )
      {
         // Errors while printing the trace are swallowed so the rest of the record is still
         // returned.
         try
         {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw );
            logRecord.getThrown().printStackTrace( pw );
            pw.close();
            output.append( sw.toString() );
         }
         catch ( Exception ex )
         {
         }
      }

      return output.toString();
   }

}
