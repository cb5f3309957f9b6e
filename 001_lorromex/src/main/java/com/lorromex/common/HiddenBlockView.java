/*
 * A view that takes no space and paints nothing; FormViewFactory uses it for DIV blocks whose "if"
 * test fails, so their content stays in the model but is never laid out or drawn.
 */
package com.lorromex.common;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

class HiddenBlockView extends View
{
   final FormViewFactory factory;

   HiddenBlockView( FormViewFactory factory, Element element )
   {
      super( element );
      this.factory = factory;
   }

   @Override
   public float getPreferredSpan( int axis )
   {
      return 0;
   }

   @Override
   public void paint( Graphics g, Shape allocation )
   {
   }

   /**
    * Returning null and 0 means no model position maps into the hidden block for caret or mouse
    * handling.
    */
   @Override
   public Shape modelToView( int pos, Shape a, Position.Bias b )
   {
      return null;
   }

   @Override
   public int viewToModel(
      float x, float y, Shape a, Position.Bias[] biasReturn )
   {
      return 0;
   }
}
