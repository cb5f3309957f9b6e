/*
 * Focus traversal policy that moves through its components list in list order and wraps at both
 * ends, ignoring the container argument. The list must be set and non-empty before focus traversal
 * uses this policy.
 */
package com.lorromex.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.List;

import javax.swing.text.JTextComponent;

class ListFocusPolicy extends FocusTraversalPolicy
{

   /**
    * Raw list of Components, assigned from outside through package access.
    */
   List components;

   @Override
   public Component getComponentAfter(
      Container aContainer, Component aComponent )
   {
      // A component not in the list gives -1, so "after" returns element 0.
      int index = components.indexOf( aComponent );

      if ( index == components.size() - 1 )
      {
         return (Component)components.get( 0 );
      }

      return (Component)components.get( index + 1 );
   }

   @Override
   public Component getComponentBefore(
      Container aContainer, Component aComponent )
   {
      int index = components.indexOf( aComponent );

      if ( index == 0 )
      {
         return (Component)components.get( components.size() - 1 );
      }

      return (Component)components.get( index - 1 );
   }

   @Override
   public Component getFirstComponent( Container aContainer )
   {
      return (Component)components.get( 0 );
   }

   @Override
   public Component getLastComponent( Container aContainer )
   {
      return (Component)components.get( components.size() - 1 );
   }

   /**
    * Picks the first entry that is not a text component already holding text. For example, [filled
    * field, empty field, button] gives the empty field at index 1. If every entry is filled text,
    * the index wraps to 0.
    */
   @Override
   public Component getDefaultComponent( Container aContainer )
   {
      int index = 0;
      while ( index < components.size()
         && components.get( index ) instanceof JTextComponent
         && ( (JTextComponent)components.get( index ) ).getText().length() > 0 )
      {
         index++;
      }

      if ( index == components.size() )
      {
         index = 0;
      }

      return (Component)components.get( index );
   }
}
