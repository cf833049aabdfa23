// Stand-in for Chilkat's CkAuthGoogle: only the member this project calls; CkRest sends the token
// as a Bearer Authorization header.
package com.chilkatsoft;

public class CkAuthGoogle {
	String accessToken;

	public void put_AccessToken(String token) {
		accessToken = token;
	}
}
