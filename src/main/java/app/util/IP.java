/*
 * Converts an int IPv4 address into an InetAddress.
 */
package app.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IP {

	/**
	 * Wi-Fi gives the address as a little-endian int.
	 */
	public static InetAddress intToInet(int ip) {
		// Low byte first: 0x0100A8C0 yields the bytes C0 A8 00 01, that is 192.168.0.1.
		byte[] bytes = new byte[] { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) };
		try {
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
