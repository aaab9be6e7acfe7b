/*
 * Holds three lists of request parameters (aliases, states and instance ids) and an integer return
 * code. The add methods can be chained because each returns this. Entries are read back one at a
 * time by index, or as whole lists.
 */
package swdl.RSBuilder;

import java.util.ArrayList;
import java.util.List;

public class ChannelAndSubsiteRequestParameters {

	List<String> aliases;
	List<Integer> states;
	List<Integer> instanceIds;
	int returnCode;
	 
	public ChannelAndSubsiteRequestParameters(int numParameters){
		 // Stays 1 until setReturnCode changes it.
		 returnCode = 1; //Default return code
		 // numParameters only sets the starting capacity, so every list starts empty. A negative
		 // value makes ArrayList throw IllegalArgumentException.
		 aliases = new ArrayList<>(numParameters);
		 states = new ArrayList<>(numParameters);
		 instanceIds = new ArrayList<>(numParameters);
	}
		
	/**
	 * Inserts at i and shifts later entries right. i must lie in 0..size, otherwise
	 * IndexOutOfBoundsException is thrown.
	 */
	public ChannelAndSubsiteRequestParameters addAlias(int i, String alias) {
		aliases.add(i, alias);
		return this;
	}
	
	public ChannelAndSubsiteRequestParameters addAlias(String alias) {
		aliases.add(alias);
		return this;
	}

	/**
	 * The indexed adders for states and ids work the same way. Nothing here keeps the three lists
	 * the same length.
	 */
	public ChannelAndSubsiteRequestParameters addState(int i, Integer state) {
		states.add(i, state);
		return this;
	}
	
	public ChannelAndSubsiteRequestParameters addState(Integer state) {
		states.add(state);
		return this;
	}

	public ChannelAndSubsiteRequestParameters addInstanceId(int i, Integer instanceId) {
		instanceIds.add(i, instanceId);
		return this;
	}
	
	public ChannelAndSubsiteRequestParameters addInstanceId(Integer instanceId) {
		instanceIds.add(instanceId);
		return this;
	}

	public String getAlias(int i) {
		return aliases.get(i);
	}
	 
	 public Integer getState(int i) {
		return states.get(i);
	}

	public Integer getInstanceId(int i) {
		return instanceIds.get(i);
	}

	/**
	 * Returns the live list, so a caller's changes show up in later getAlias calls.
	 */
	public List<String> getAliases() {
		return aliases;
	}

	public List<Integer> getStates() {
		return states;
	}

	public List<Integer> getInstanceIds() {
		return instanceIds;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}	 
}
