/*
 * Contract for a canned responder: handle selects requests, getResp builds their reply.
 */
package com.lanrera.app.utils.http.dummyhelper;

public interface DummyHelper {
	public boolean handle(String dummyUrl, String bodyParams);
	public String getResp(String dummyUrl, String bodyParams) throws Exception;
}
