/*
 * Base for named events that carry an array of attribute values. Subclasses supply handleEvent.
 * invokeCallback runs the optional callback given at construction, logging any exception it throws
 * instead of passing it on.
 */
package pnm.util;

import swdl.Util.SwdlLogger;

public abstract class PnmEvent {

  protected String eventName;
  protected Object attributeValues[];
  /**
   * Final and set only by the three-argument constructor; the other two leave it null, so
   * invokeCallback does nothing for them.
   */
  protected final PnmEventCallback pnmEventCallback;

  public PnmEvent(){
    eventName = "";
    attributeValues = null;
    pnmEventCallback = null;
  }
  public PnmEvent(String nameIn, Object attributeValuesIn[]){
    eventName = nameIn;
    attributeValues = attributeValuesIn;
    pnmEventCallback = null;
  }
  public PnmEvent(String nameIn, Object attributeValuesIn[], PnmEventCallback pnmCallback){
    eventName = nameIn;
    attributeValues = attributeValuesIn;
    pnmEventCallback = pnmCallback;
  }
  public void setName(String nameIn){
    eventName = nameIn;
  }
  public String getEventName(){
    return eventName;
  }
  public void setAttributeValues(Object attributeValuesIn[]){
    attributeValues = attributeValuesIn;
  }
  public Object[] getAttributeValues(){
    return attributeValues;
  }
  public String toString(){
    return eventName;
  }
  public abstract void handleEvent();
  public void invokeCallback(){
    if ( pnmEventCallback != null ) {
      try {
          pnmEventCallback.eventCallback();
      } catch (Exception e) {
          SwdlLogger.error(pnmEventCallback.getClass().toString(), e.getMessage());
      }
    }
  }
}
