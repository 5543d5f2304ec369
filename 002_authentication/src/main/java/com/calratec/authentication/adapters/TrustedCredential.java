/*
 * A Credential marked as an ITrustedCredential, adding no state or behaviour.
 */
package com.calratec.authentication.adapters;

import com.cognos.CAM_AAA.authentication.ITrustedCredential;

public class TrustedCredential extends Credential implements ITrustedCredential {

	public TrustedCredential() {
		super();
	}

}
