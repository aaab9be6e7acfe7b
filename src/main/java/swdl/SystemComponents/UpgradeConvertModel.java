package swdl.SystemComponents;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlLogger;

/**
 * Answers which upgrade or conversion paths exist between device types, using two fixed lookup
 * tables indexed by device type.
 */
class UpgradeConvertModel
{
   protected static String FILE = "UpgradeConvertModel";

   /**
    * Bit flags, so one matrix entry can hold several at once: P | C = 2 | 4 = 6, as in the CMP
    * row, SC column. x = 0 means no path.
    */
   public static final int x = 0;
   public static final int U = 1;
   public static final int P = 2;
   public static final int C = 4;

   // Export i-Matrix indexes.
   // Index must be synchron with device type indexes
   // i-Matrix row  = from Unit
   // i-Matrix colm = to Unit
   private static final int[][] iMatrix ={
         /*                                     toDeviceIdx                                                                    */
         /*                                                                                                                    */
      /* from        SC  ISC   HPDSC CMP    LSS ISR   HPDBR  CR   ConvSC ConvBR ConvCM RDM  VPM  MSBR  IRBR  SXC  TMG GSLC */
      {/*SC*/        U,   C,    C,           C,  x,    x,     x,   x,     C,    x,    C,   C,   x,    x,    x,   x,  x,  x},
      {/*ISC*/       C,   U,    C,           C,  x,    x,     x,   x,     C,    x,    C,   C,   x,    x,    x,   x,  x,  x},
      {/*HPDSC*/     C,   C,    U,           C,  x,    x,     x,   x,     C,    x,    C,   C,   x,    x,    x,   x,  x,  x},
      {/*CMP*/       P | C, C,  C,           U,  x,    x,     x,   x,     C,    x,    C,   C,   x,    x,    x,   x,  x,  x},
      {/*LSS*/       x,   x,    x,           x,  U,    C,     C,   C,     x,    C,    C,   P,   x,    C,    C,   x,  x,  C},
      {/*ISR*/       x,   P,    x,           x,  C,    U,     C,   C,     x,    C,    C,   x,   x,    C,    C,   x,  x,  C},
      {/*HPDBR*/     x,   x,    P,           x,  C,    C,     U,   C,     x,    C,    C,   x,   x,    C,    C,   x,  x,  C},
      {/*CR*/        x,   x,    x,           x,  C,    C,     C,   U,     x,    x,    x,   x,   x,    x,    x,   x,  x,  x},
      {/*ConvSC*/    C,   C,    C,           C,  x,    x,     x,   x,     U,    x,    C,   C,   x,    x,    x,   x,  x,  x},
      {/*ConvBR*/    x,   x,    x,           x,  C,    C,     C,   x,     x,    U,    C,   x,   x,    C,    C,   x,  x,  C},
      {/*ConvCM*/    C,   C,    C,           C,  C,    C,     C,   x,     C,    C,    U,   C,   x,    C,    C,   x,  x,  C},
      {/*RDM*/       C,   C,    C,           C,  x,    x,     x,   x,     C,    x,    C,   U,   x,    x,    x,   x,  x,  x},
      {/*VPM*/       x,   x,    x,           x,  x,    x,     x,   x,     x,    x,    x,   x,   U,    x,    x,   x,  x,  x},
      {/*MSBR*/      x,   x,    x,           x,  C,    C,     C,   x,     x,    C,    C,   x,   x,    U,    C,   x,  x,  C},
      {/*IRBR*/      x,   x,    x,           x,  C,    C,     C,   x,     x,    C,    C,   x,   x,    C,    U,   x,  x,  C},
      {/*SXC*/       x,   x,    x,           x,  x,    x,     x,   x,     x,    x,    x,   x,   x,    x,    x,   U,  x,  x},
      {/*TMG*/       x,   x,    x,           x,  x,    x,     x,   x,     x,    x,    x,   x,   x,    x,    x,   x,  U,  x},
      {/*GSLC*/      x,   x,    x,           x,  C,    C,     C,   x,     x,    C,    C,   x,   x,    C,    C,   x,  x,  U}
   };

   // Export c-Matrix. Value contains Connect Device information.
   private static final int BR  = 1; // Base Radio or Cluster BR.
   /**
    * Bit flags, like U, P and C. The rows and columns of cMatrix follow the order BR, SC, CM,
    * which matches indexes 0, 1, 2 in getConvertIndexMask. For example, CM to SC gives CM|SC = 6.
    */
   private static final int SC  = 2; // Site Controller.
   private static final int CM  = 4; // Comparator.
   private static final int[][] cMatrix =
   {  /*                                              */
      /* from    BR,  SC, CM */
      { /*BR*/   BR,  x,  CM|BR},
      { /*SC*/   x,  SC,  CM|SC},
      { /*CM*/ CM|BR, CM|SC, CM},
   };

   // Use the HasTable to convert DT strings to Integer values.
   private Hashtable<String,Integer> hashDeviceTypes;

   // Constructor.
   UpgradeConvertModel(){
      // The order of these puts assigns the indexes 0 to 17, and it must match the row and column
      // order of iMatrix (SC = 0 ... GSLC = 17). Reordering or inserting a type means editing the
      // matrix too.
      int i = 0;
      hashDeviceTypes = new Hashtable<String,Integer>();
      hashDeviceTypes.put(DeviceTypeConstantInformation.SITECONTROLLER.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.ISC.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.HPDSC.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.COMPARATOR.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.LSS.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.ISR.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.HPDBR.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.CR.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.CONVSC.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.CVBR.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.CONVCM.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.RDM.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.VPM.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.MSBR3600.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.IRBR3600.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.SXC.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.TMG.getDeviceTypeString(), i++);
      hashDeviceTypes.put(DeviceTypeConstantInformation.GSLC.getDeviceTypeString(), i++);
     }

  /**********************************************************
    *
    * Returns a U, P, C flag indicating the current capability
    * to upgrade or convert.
    *
    ***********************************************************/
   public int getVal(String fromDeviceType, String toDeviceType){
      // x (0) is returned for every failure, so callers cannot tell "no path" apart from an
      // unknown type.
      int       val  = x; // Set return value to indicate upgrade test not successful.
      int fromDeviceTypeIndex = x;
      int toDeviceTypeIndex = x;

      try{
         // An unknown type string makes get return null, and intValue then throws. A null string
         // makes Hashtable.get throw. Both cases are caught below.
         fromDeviceTypeIndex = hashDeviceTypes.get(fromDeviceType).intValue();
         toDeviceTypeIndex = hashDeviceTypes.get(toDeviceType).intValue();
      }catch(NullPointerException e){
         SwdlLogger.warn(FILE, "Cannot search for nothing. Wrong S/W type." + "e = " + e.getMessage() );
         return val;
      }

      try {
         // Indexes come only from the table, which has 18 entries, and the matrix is 18 x 18. This
         // catch only matters if the two fall out of step.
         val = iMatrix[fromDeviceTypeIndex][toDeviceTypeIndex];
      }
      catch(ArrayIndexOutOfBoundsException e){
         SwdlLogger.fatal(FILE, "Unable to find match S/W type." + e.getMessage() );
         return val;
      }

      SwdlLogger.info(FILE,"Flags:" +"\n" +
            "UPGRADE=1" + "\n" +
            "UPGRADE PROXY=2" + "\n" +
            "CONVERT=4" + "\n" +
            "UPGRADE PROXY | CONVERT= 2 | 4 = 6" + "\n" +
            " getVal(" + fromDeviceType + "," + toDeviceType + ") return "+ val);
      return val;
   }

   /**********************************************************
    *
    * Returns a BR, SC, CM flags.
    * Based on converting device, it returns BR if conversion to BR is needed,
    * SC if conversion to SC is needed and CM if conversion to CM is needed.
    * The flags can be combined in order to obtain mask for all needed conversions.
    *
    ***********************************************************/
   public static int getConvertIndexMask(DeviceType fromDT, DeviceType toDT){
      // 0 is returned when no mask applies.
      int result = 0;
      int fromIdx = -1;
      int toIdx = -1;

      SwdlLogger.debug(FILE, ".getConvertIndexMask " +
            fromDT.getDeviceTypeString() + " ==>> " + toDT.getDeviceTypeString());

      // The first matching predicate wins: base radio, then site controller, then comparator. A
      // type matching none leaves its index at -1.
      if (fromDT.isThisDeviceABaseRadio())
         fromIdx = 0;
      else
         if (fromDT.isThisDeviceASiteController())
            fromIdx = 1;
         else
            if(fromDT.isThisDeviceAComparator())
               fromIdx = 2;
      if (toDT.isThisDeviceABaseRadio())
         toIdx = 0;
      else
         if (toDT.isThisDeviceASiteController())
            toIdx = 1;
         else
            if(toDT.isThisDeviceAComparator())
               toIdx = 2;
      // An index of -1 throws here, and the method returns 0. The finally block logs the result on
      // both paths.
      try {
         result = cMatrix[fromIdx][toIdx];
      }
     catch(ArrayIndexOutOfBoundsException e){
        SwdlLogger.fatal(FILE, " invalid index mask (fromIdx=" +  fromIdx + " toIdx=" +toIdx + ")\n" + e.getMessage() );
        return result;
     }
      finally {
         SwdlLogger.debug(FILE, ".getConvertIndexMask return " + result );
      }
      return result;
   }


   /**********************************************************
    *
    * Returns set of U, P, C flags indicating the current capability
    * to upgrade or convert from device type specified in argument, based on its hardware type.
    *
    ***********************************************************/
   public Set<Integer> getAvailableOptions(DeviceType type) {
      // Collects the flags found in this type's column, that is, every entry where it is the
      // target. Each known type has U on the diagonal, so it always gets U. For example, the VPM
      // column gives {U}, and the SC column gives {U, P, C}. An unknown type gives an empty set.
      Set<Integer> options = new HashSet();
      final int[] availableOptions = { U, P, C };

      int actualOptions = 0;
      String actualDeviceType = type.getDeviceTypeString();
      Integer actualDeviceTypeIndex = hashDeviceTypes.get(actualDeviceType);
      if (null != actualDeviceTypeIndex) {
         for (int[] row : iMatrix) {
            actualOptions |= row[actualDeviceTypeIndex];
         }
         for (int option : availableOptions) {
            if ((option & actualOptions) == option) {
               options.add(option);
            }
         }
      } else {
         SwdlLogger.error(FILE, "Unsupported device type: " + actualDeviceType);
      }
      return options;
   }
}
