// Stand-in for Chilkat's CkStream: only the member this project calls; CkRest writes a response
// body to the sink file.
package com.chilkatsoft;

public class CkStream {
	String sinkFile;

	public void put_SinkFile(String path) {
		sinkFile = path;
	}
}
