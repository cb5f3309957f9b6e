/*
 * Form control view for Swing HTML documents that adjusts the components built by FormView and
 * registers them in FormUtils' shared static collections. createComponent tunes textarea scroll
 * panes and text fields and makes other controls transparent. It then records each component in
 * FormUtils.components, text-capable ones in textComponents and named ones in componentsByName.
 * submitData passes the enclosing form's action and the encoded data to FormUtils.submitListener
 * when one is set, and otherwise uses FormView's own submission. FormViewFactory clears these
 * collections on each FORM tag.
 */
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
   /**
    * Element whose NAME attribute is read; FormViewFactory passes the same element for both
    * constructor arguments.
    */
   final Element element;
   final FormViewFactory factory;

   FormControlView( FormViewFactory factory, Element element, Element controlElement )
   {
      super( element );
      this.factory = factory;
      this.element = controlElement;
   }

   @Override
   protected Component createComponent()
   {
      Component component = super.createComponent();
      // FormView wraps a TEXTAREA in a JScrollPane whose view is a JTextArea, and the cast below
      // depends on that.
      if ( component instanceof JScrollPane )
      {
         JScrollPane scrollPane = (JScrollPane)component;
         scrollPane
            .setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
         scrollPane
            .setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );

         JTextArea textArea = (JTextArea)scrollPane.getViewport().getView();
         textArea.setLineWrap( true );

         textArea.setWrapStyleWord( true );
         textArea.setFont( new Font( "Arial", Font.PLAIN,
               textArea.getFont().getSize() ) );
         // Five pixels of inner padding on each side.
         textArea.setMargin( new Insets( 5, 5, 5, 5 ) );

         FormUtils.textComponents.add( textArea );
      }
      else
      {
         // Checkboxes, buttons and other non-text controls become transparent so the page
         // background shows through; a JTextField is a JTextComponent, so it reaches the next
         // branch instead.
         if ( component instanceof JComponent
            && !( component instanceof JTextComponent ) )
         {
            ( (JComponent)component ).setOpaque( false );
         }
         else if ( component instanceof JTextField )
         {
            JTextField comp = (JTextField)component;
            // The text field margin is changed only off the Mac.
            if ( !Platform.isMac() )
            {
               comp.setMargin( new Insets( 3, 5, 4, 5 ) );
            }
            FormUtils.textComponents.add( comp );
         }
      }
      FormUtils.components.add( component );

      {
         Object nameAttrObj = element.getAttributes().getAttribute(
            HTML.Attribute.NAME );
         // Controls without a NAME attribute are not entered into componentsByName.
         if ( nameAttrObj != null )
         {
            FormUtils.componentsByName.put( nameAttrObj.toString(), component );
         }
      }

      return component;
   }

   @Override
   protected void submitData(
      String pars )
   {
      try
      {
         // Any Throwable from the listener or from the default submission is logged together with
         // the data instead of propagating.
         if ( FormUtils.submitListener != null )
         {
            // Outside a FORM this is null and the next line throws, which the catch below logs;
            // action is null when the form has no ACTION attribute.
            Element form = getFormElement();
            String action = (String)form.getAttributes().getAttribute(
               HTML.Attribute.ACTION );
            FormUtils.submitListener.submit( action, pars );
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
      // Walks up from this view's element; the nearest FORM ancestor is returned, compared by
      // identity against the shared HTML.Tag.FORM constant.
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
