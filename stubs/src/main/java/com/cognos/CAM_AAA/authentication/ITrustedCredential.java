// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// the credential that a visa hands to a trusted logon.
package com.cognos.CAM_AAA.authentication;

/**
 * A trusted credential.
 */
public interface ITrustedCredential extends ICredential {
}
