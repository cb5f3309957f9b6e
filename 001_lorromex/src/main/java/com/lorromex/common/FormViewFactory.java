/*
 * Creates views for an HTMLEditorKit, replacing a few of them with custom views and leaving all
 * other elements to the standard HTMLFactory. A DIV with an "if" attribute is shown only when
 * FormUtils.handler accepts the attribute text. IMG gets HtmlImageView, and INPUT, TEXTAREA and
 * SELECT get FormControlView. A FORM resets FormUtils' component collections and still gets the
 * default view.
 */
package com.lorromex.common;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class FormViewFactory extends HTMLEditorKit.HTMLFactory
{
   final HTMLEditorKit owner;

   FormViewFactory( HTMLEditorKit kit )
   {
      owner = kit;
   }

   @Override
   public View create( Element element )
   {
      Object name = element.getAttributes().getAttribute(
         StyleConstants.NameAttribute );

      if ( name instanceof HTML.Tag )
      {
         HTML.Tag tag = (HTML.Tag)name;

         if ( tag == HTML.Tag.DIV )
         {
            Object ifElse = element.getAttributes().getAttribute( "if" );

            if ( ifElse != null )
            {
               // The standard view is built and cast even when it will be replaced by a hidden
               // one.
               BlockView blockView = (BlockView)super.create( element );

               // Example: <div if="x"> calls handler.test("x"); on false the block is replaced by
               // a zero-size view.
               if ( !FormUtils.handler.test( ifElse.toString() ) )
               {
                  return new HiddenBlockView( this, element );
               }

               return blockView;
            }
         }
         else if ( tag == HTML.Tag.IMG )
         {
            return new HtmlImageView( element );
         }
         else if ( tag == HTML.Tag.FORM )
         {
            // Clearing here lets the collections gather the controls created after this form,
            // which FormControlView registers.
            FormUtils.components.clear();
            FormUtils.textComponents.clear();
            FormUtils.componentsByName.clear();
         }
         else if ( tag == HTML.Tag.INPUT || tag == HTML.Tag.TEXTAREA
            || tag == HTML.Tag.SELECT )
         {
            return new FormControlView( this, element, element );
         }
      }

      return super.create( element );
   }
}
