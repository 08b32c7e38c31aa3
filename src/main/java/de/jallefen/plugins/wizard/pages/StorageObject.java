/*
 * Holds wizard state in static fields shared across the whole JVM: a map of serial port instances,
 * a map of port strings, the chosen COM port, the chosen APN, and five string maps of settings,
 * one for each setup section. Each section map is built once when the class loads, by its
 * initial... method, which puts a fixed set of keys that all map to the string "false". Pages
 * overwrite entries through the matching set...Node method and read the live map back through its
 * dict... accessor. The accessors return the backing maps themselves, so a caller that changes a
 * returned map changes the shared state. Nothing here is synchronized.
 */
package de.jallefen.plugins.wizard.pages;

import de.jallefen.serialport.serial.FSerialPort;

import java.util.HashMap;
import java.util.Map;

public class StorageObject {

	/**
	 * Keyed by whatever string the caller of setObject passes; put replaces any earlier instance
	 * under the same key, and HashMap accepts a null key or value.
	 */
	private final static Map<String, FSerialPort> sPortsAndInstance = new HashMap<>();
	/**
	 * Works like the instance map but holds strings; dictString hands it out directly.
	 */
	private final static Map<String, String> sPortsAndString = new HashMap<>();

	/**
	 * Starts as the empty string, not null, so comPort() returns "" until a port is chosen. The
	 * APN below has no initial value and stays null until setAPN is called.
	 */
	private static String sChoosencomPort = "";
	private static String sChoosenAPN;
	
	
	/**
	 * Filled once when the class loads. These fields are package-visible and not final, so code in
	 * this package can replace a whole map, and the set... and dict... methods then act on the
	 * replacement.
	 */
	static Map<String, String> sAPNsetupMap = initialAPNsetup();
	static Map<String, String> sTCPsetupMap = initialTCP();
	static Map<String, String> sPerceptionsetupMap = initialPerceptionSetup();
	static Map<String, String> sPowersetupMap = initialPowerSetup();
	static Map<String, String> sPowerExtrasetupMap = initialExtraPowerSetup();
	
	
	
	
	//////////////// ports and instances //////////////////////
	
	public static void setObject(final String pKey, final FSerialPort pValue) {
		// Replaces any instance already stored under pKey.
		sPortsAndInstance.put(pKey, pValue);
	}
	
	public static void setString(final String pKey, final String pValue) {
		sPortsAndString.put(pKey, pValue);
	}
	
	
	// choosen com Port for connection
	public static void setComPort(String pPort) {
		// There is no check, so a null here replaces the empty-string default and comPort() then
		// returns null.
		sChoosencomPort=pPort;
	}
	
	public static String comPort() {
		return sChoosencomPort;
	}
	
	
	// choosen APN
	
	public static void setAPN(String pAPN) {
		// Overwrites any earlier APN; there is no validation.
		sChoosenAPN=pAPN;
	}
	
	public static String getAPN() {
		return sChoosenAPN;
	}
	
	

	

	/**
	 * Returns the live map rather than a copy, so entries the caller adds or removes are seen by
	 * every later user of dictInst.
	 */
	public static Map<String, FSerialPort> dictInst() {
		return sPortsAndInstance;
	}

	
	public static Map<String, String> dictString() {
		return sPortsAndString;
	}
	
	
	//////// APN setup ///////////
	public static Map<String, String> initialAPNsetup() {

		// Every key starts as String.valueOf(false), which is "false". A lookup of a listed key
		// therefore yields "false" until a value is set. A key not listed here yields null from
		// get.
		Map<String, String> tAPNsetup=new HashMap<String, String>();
		
		tAPNsetup.put("APN",String.valueOf((false)));
		tAPNsetup.put("GPRSAutostart",String.valueOf((false)));	
		tAPNsetup.put("MNO",String.valueOf((false)));	
		tAPNsetup.put("Network",String.valueOf((false)));
		
		return tAPNsetup;
	}
	
	// to store value for each node to the dictionary
	public static void setAPNsetupNode(String pInputName, String Data) {
		// Adds the key if it is new, so names beyond the four initial keys are accepted; put
		// replaces the previous value.
		sAPNsetupMap.put(pInputName, Data);
	}
	
	public static Map<String, String> dictAPNsetupMap() {
		return sAPNsetupMap;
	}
	
	
	

	//////// TCP server setup  ///////////
	public static Map<String, String> initialTCP() {

		// There are twelve keys. The two server keys include a comma as part of the key text, so
		// callers of setTCPNode must pass exactly "firstTCPserverIP_DNS,PORT" or
		// "mainTCPserverIP_DNS,PORT" to update them rather than add a new entry.
		Map<String, String> tTCPsetup=new HashMap<String, String>();
		
		tTCPsetup.put("firstTCPserverIP_DNS,PORT",String.valueOf((false)));
		tTCPsetup.put("mainTCPserverIP_DNS,PORT",String.valueOf((false)));	
		tTCPsetup.put("Send_Mode_1",String.valueOf((false)));
		tTCPsetup.put("Send_Mode_1_Value",String.valueOf((false)));
		tTCPsetup.put("Send_Mode_2",String.valueOf((false)));
		tTCPsetup.put("Send_Mode_2_Value",String.valueOf((false)));
		tTCPsetup.put("LoginFirstServer",String.valueOf((false)));
		tTCPsetup.put("PingFirstServer",String.valueOf((false)));
		tTCPsetup.put("TimeoutFirstServer",String.valueOf((false)));
		tTCPsetup.put("LoginSecondServer",String.valueOf((false)));
		tTCPsetup.put("PingSecondServer",String.valueOf((false)));
		tTCPsetup.put("TimeoutSecondServer",String.valueOf((false)));

		return tTCPsetup;
	}
	
	// to store value for each node to the dictionary
	public static void setTCPNode(String pInputName, String Data) {
		sTCPsetupMap.put(pInputName, Data);
	}
	
	public static Map<String, String> dictgetTCPNode() {
		return sTCPsetupMap;
	}
	
	
	//////// Perception setup  ///////////
	public static Map<String, String> initialPerceptionSetup() {

		// Six keys, each paired with a matching _Value key for the interval settings, all starting
		// as "false".
		Map<String, String> tPerceptionsetup=new HashMap<String, String>();
		
		tPerceptionsetup.put("ConnectToPerception",String.valueOf((false)));
		tPerceptionsetup.put("PerceptionForEmployees",String.valueOf((false)));	
		tPerceptionsetup.put("CONTENT_CHECK_INTERVAL",String.valueOf((false)));
		tPerceptionsetup.put("CONTENT_CHECK_INTERVAL_Value",String.valueOf((false)));
		tPerceptionsetup.put("STATUS_UPDATE_INTERVAL",String.valueOf((false)));
		tPerceptionsetup.put("STATUS_UPDATE_INTERVAL_Value",String.valueOf((false)));

		return tPerceptionsetup;
	}
	
	// to store value for each node to the dictionary
	public static void setPerceptionSetupNode(String pInputName, String Data) {
		sPerceptionsetupMap.put(pInputName, Data);
	}
	
	public static Map<String, String> dictgetPerceptionSetupNode() {
		return sPerceptionsetupMap;
	}
	
	
	//////// Power setup  ///////////
	public static Map<String, String> initialPowerSetup() {

		// Ten keys: the flags IGN, RING, Motion, Timer, Wakeup and LowBat, plus the _Value or
		// _Date companions of the last four.
		Map<String, String> tPowersetup=new HashMap<String, String>();
		
		tPowersetup.put("IGN",String.valueOf((false)));
		tPowersetup.put("RING",String.valueOf((false)));	
		tPowersetup.put("Motion",String.valueOf((false)));
		tPowersetup.put("Motion_Value",String.valueOf((false)));
		tPowersetup.put("Timer",String.valueOf((false)));
		tPowersetup.put("Timer_Date",String.valueOf((false)));
		tPowersetup.put("Wakeup",String.valueOf((false)));
		tPowersetup.put("Wakeup_Date",String.valueOf((false)));
		tPowersetup.put("LowBat",String.valueOf((false)));
		tPowersetup.put("LowBat_Value",String.valueOf((false)));

		return tPowersetup;
	}
	
	// to store value for each node to the dictionary
	public static void setPowerSetupNode(String pInputName, String Data) {
		sPowersetupMap.put(pInputName, Data);
	}
	
	public static Map<String, String> dictgetPowerSetupNode() {
		return sPowersetupMap;
	}
	
	
	
	//////////// for second variant of power mode setup ////////////
	
	//////// Extra power setup  ///////////
	public static Map<String, String> initialExtraPowerSetup() {

		// Only two keys, both starting as "false"; setPowerExtraSetupNode can still add more.
		Map<String, String> tPowerExtrasetup=new HashMap<String, String>();
		
		tPowerExtrasetup.put("ExtPwrDetect",String.valueOf((false)));
		tPowerExtrasetup.put("ExtPwrDrop",String.valueOf((false)));	

		return tPowerExtrasetup;
	}
	
	// to store value for each node to the dictionary
	public static void setPowerExtraSetupNode(String pInputName, String Data) {
		sPowerExtrasetupMap.put(pInputName, Data);
	}
	
	public static Map<String, String> dictgetPowerExtraSetupNode() {
		return sPowerExtrasetupMap;
	}
	
	
}
