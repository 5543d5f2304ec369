package com.branerix.erpenterprise.ir.connector;

import com.branerix.erpln.util.encryption.BlockEncryption;

/**
 * A class containing methods useable throughout the Connector web application.
 */
public final class ConnectorUtil {
	// constants used to decode a password 
	private final static int OFFSET = 4;
	private final static int DIGIT = 64;
	private final static int SIZE = 10;
	private final static int HEX = 0x10;
	private final static int MAX = 99999;

	private ConnectorUtil (){
		//the aim of this private constructor is to forbid instantiating this class
	}
		
	/**
	 * This method decodes a password present in the input string, by extracting the 
	 * password fragment enclosed between &lt;password&gt; tags and decoding it.
	 * 
	 * @param unknown      the content of a String which is to be decoded
	 * @param known        two base values used to build the decoding key
	 * @returns the input string with the password fragment decoded
	 */
	public static String getDecodedWord(String unknown, int ... known) {
		// extract the string portion between the password tags
		int pos1 = unknown.indexOf("<password>");
		int pos2 = unknown.indexOf("</password>");
		String value;
		// Both tags must be present. If the closing tag comes before the opening tag, substring
		// throws StringIndexOutOfBoundsException.
		if (pos1 >= 0 && pos2 >= 0) {
			value = unknown.substring(pos1+"<password>".length(), pos2);
		}
		else {
			// no correct nested <password> ... </password> tags in the input,
			// so there is nothing to decode: the original string is returned
			return unknown;
		}
		if (value.length() == 0) {
			// there is no value to be decoded: the password field is empty
			return unknown;
		}

		// build the decoding key
		int dp = OFFSET;
		String dkey = "";
		// Builds a 64-character key. Each insert is at the current end, so it appends. known needs
		// at least two values. Example: for di=1, dp=(4*1+1)%99999=5 and dj=(5+1)%16=6, so the
		// first character is known[0]+6.
		for (int di = 1; di <= DIGIT; di++) {
			dp = (dp * di + 1) % MAX;
			int dj = (dp + di) % HEX;
			if (dj < SIZE) {
				dkey = new StringBuffer(dkey).insert(di - 1, (char) (known[0] + dj)).toString();
			}
			else {
				dkey = new StringBuffer(dkey).insert(di - 1, (char) (known[1] + dj)).toString();
			}
		}

		// Only the text between the tags is decrypted. The surrounding content is kept as it is.
		String newValue = BlockEncryption.DecryptToString(value, dkey);
		// replace the original encrypted fragment by the decoded fragment
		return unknown.replace(value, newValue);
	}
}
