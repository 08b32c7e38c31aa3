/*
 * Sorts the running platform into short tags using system properties. The OS flags are computed
 * once when the class loads. getOS checks them in a fixed order, and getArch maps known
 * architecture names to shorter ones.
 */
package de.jallefen.project.workbench.util;

import java.util.Locale;

public class FSystem {
	/**
	 * Lower-cased with a fixed locale, so the substring checks below do not depend on the default
	 * locale.
	 */
	private static String OS = System.getProperty("os.name").toLowerCase(Locale.US);
	
	public static boolean IS_WINDOWS = OS.contains("win");
	
	public static boolean IS_MAC = OS.contains("mac") || OS.contains("osx");
	
	public static boolean IS_UNIX = OS.contains("linux") ||
									OS.contains("mpe/ix") ||
									OS.contains("freebsd") ||
									OS.contains("irix") ||
									OS.contains("unix");
	
	public static boolean IS_POSIX_UNIX =  OS.contains("sun os")
											|| OS.contains("sunos")
											|| OS.contains("solaris")
											|| OS.contains("hp-ux")
										 	|| OS.contains("aix");
	
	public static String OS_WINDOWS = "win";
	public static String OS_UNIX = "unix";
	public static String OS_POSIX_UNIX = "posix";
	public static String OS_MAC = "mac";
	public static String OS_OTHER = "unknown";
	
	/**
	 * Order matters: a name that matches several flags gets the first tag, checked as Windows,
	 * then Mac, then Unix, then POSIX.
	 */
	public static String getOS() {
		if( IS_WINDOWS ) return OS_WINDOWS;
		if( IS_MAC ) return OS_MAC;
		if( IS_UNIX ) return OS_UNIX;
		if( IS_POSIX_UNIX ) return OS_POSIX_UNIX;
		return OS_OTHER;
	}
	
	public static String getArch() {
	    String tArch = System.getProperty("os.arch").toLowerCase(Locale.US);
	    switch (tArch) {
	        case "x86":
	        case "i386":
	        case "i486":
	        case "i586":
	        // A 32-bit name such as "i686" still maps to "x64" when the JVM reports a 64-bit data
	        // model.
	        case "i686": {
	            if (getBit().equals("64"))
	                return "x64";
	            else
	                return "x86";
	        }
	        case "ia64": return "ia64";
	        case "amd64":
	        case "x86_64": return "x64";
	        case "ppc":
	        case "PowerPC": return "ppc";
	        case "ppc64": return "ppc64";
	        case "sparc": return "sparc";
	        case "PA-RISC":
	        case "PA_RISC2.0": return "risc-pa";
	        case "mips": return "mips";
	        case "alpha": return "alpha";
	        case "zarch_64": return "s390x";
	        case "armv41": return "armv41";
	        case "arm": return "arm";
	        case "aarch64": return "aarch64";
	        // Architectures not listed come back as the lower-cased property value unchanged.
	        default: return tArch;
	    }
	}
	
	public static String getJavaVersion() {
		return System.getProperty("java.version").toLowerCase();
	}
	
	public static String getBit() {
		// Returns the JVM's data-model property, such as "32" or "64", as a string.
		return System.getProperty("sun.arch.data.model");
	}
	
	public static void main(String args[]) {
		System.out.println("OS : " + getOS());
		System.out.println("ARCH : " + getArch());
		System.out.println("BITS : " + getBit());
		System.out.println("Java : " + getJavaVersion());
	}
}
