/*
 * PnmEvent subclass whose handleEvent does nothing, so dispatching it has no effect beyond holding
 * its name and arguments.
 */
package swdl.Bridge.events;

import pnm.util.PnmEvent;

public class Fld2ValueChange extends PnmEvent
{
   /**
    * The no-argument constructor allows EventManager.createEvent to build this event by
    * reflection.
    */
   public Fld2ValueChange()
   {
   }

   public Fld2ValueChange(String aName, Object[] anArgs)
   {
      super(aName, anArgs);
   }

   public void handleEvent()
   {
   }
}
