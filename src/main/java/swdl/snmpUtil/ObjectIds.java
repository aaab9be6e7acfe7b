package swdl.snmpUtil;

/**
 * Enumerated values of the site MIB objects that the site builders compare agent answers with.
 * The code never states the numbers; they are fixed here, and a device stand-in must answer with
 * the same ones.
 */
public class ObjectIds {

	/**
	 * Enable values of the channel configuration columns (scChlControl, scChlVoice,
	 * scChlServiceMode) and of the D-series common channel requested state.
	 */
	public enum NmaEnableDisable {
		NMA_ENABLE(1),
		NMA_DSERIES_ENABLE(1);

		private final int value;

		NmaEnableDisable(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** Yes value of scSiteGeoRedundancy. */
	public enum NmaYesNo {
		NMA_YES(1);

		private final int value;

		NmaYesNo(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** Comparator redundancy configuration (cmRedundancy). */
	public enum cmRedundancy {
		NON_REDUNDANT(1);

		private final int value;

		cmRedundancy(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
