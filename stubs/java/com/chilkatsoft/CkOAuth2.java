// Stand-in for Chilkat's CkOAuth2: only the member this project calls; CkRest sends the token as a
// Bearer Authorization header.
package com.chilkatsoft;

public class CkOAuth2 {
	String accessToken;

	public void put_AccessToken(String token) {
		accessToken = token;
	}
}
