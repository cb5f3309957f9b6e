package com.lorromex.common;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;

class FormControlView extends FormView
{
   final Element element;
   final FormViewFactory factory;

   FormControlView( FormViewFactory factory, Element element, Element element1 )
   {
      super( element );
      this.factory = factory;
      this.element = element1;
   }

   @Override
   protected Component createComponent()
   {
      Component scrollPane = super.createComponent();
      if ( scrollPane instanceof JScrollPane )
      {
         JScrollPane scrollPane1 = (JScrollPane)scrollPane;
         scrollPane1
            .setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
         scrollPane1
            .setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );

         ( (JTextArea)scrollPane1.getViewport().getView() ).setLineWrap( true );

         ( (JTextArea)scrollPane1.getViewport().getView() )
            .setWrapStyleWord( true );
         ( (JTextArea)scrollPane1.getViewport().getView() )
            .setFont( new Font( "Arial", Font.PLAIN,
               ( (JTextArea)scrollPane1.getViewport().getView() ).getFont()
                  .getSize() ) );
         ( (JTextArea)scrollPane1.getViewport().getView() )
            .setMargin( new Insets( 5, 5, 5, 5 ) );

         FormUtils.listeners.add( ( (JTextArea)scrollPane1.getViewport()
            .getView() ) );
      }
      else
      {
         if ( scrollPane instanceof JComponent
            && !( scrollPane instanceof JTextComponent ) )
         {
            ( (JComponent)scrollPane ).setOpaque( false );
         }
         else if ( scrollPane instanceof JTextField )
         {
            JTextField comp = (JTextField)scrollPane;
            if ( !Platform.isMac() )
            {
               comp.setMargin( new Insets( 3, 5, 4, 5 ) );
            }
            FormUtils.listeners.add( comp );
         }
      }
      FormUtils.items.add( scrollPane );

      {
         Object nameAttrObj = element.getAttributes().getAttribute(
            HTML.Attribute.NAME );
         if ( nameAttrObj != null )
         {
            FormUtils.cache.put( nameAttrObj.toString(), scrollPane );
         }
      }

      return scrollPane;
   }

   @Override
   protected void submitData(
      String pars )
   {
      try
      {
         if ( FormUtils.sheet != null )
         {
            Element form = getFormElement();
            String action = (String)form.getAttributes().getAttribute(
               HTML.Attribute.ACTION );
            FormUtils.sheet.submit( action, pars );
         }
         else
         {
            super.submitData( pars );
         }
      }
      catch ( Throwable t )
      {
         Log.error( "Failed to submit data: " + pars, t );
      }
   }

   private Element getFormElement()
   {
      for ( Element el = getElement(); el != null; el = el.getParentElement() )
      {
         Object nameAttribute = el.getAttributes().getAttribute(
            StyleConstants.NameAttribute );

         if ( nameAttribute != null && nameAttribute == HTML.Tag.FORM )
         {
            return el;
         }
      }

      return null;
   }
}
