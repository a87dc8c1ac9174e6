/*
 * Fakes the login endpoint for URLs ending in "user/login": the body is parsed into a User and
 * checked in a fixed order, each failed check throwing. A missing email prefix throws a plain
 * exception, a login type other than "Facebook" and a password over 8 characters throw network
 * errors, and otherwise the reply is a success or failure JSON string chosen by the password.
 */
package com.lanrera.app.utils.http.dummyhelper;

import android.accounts.NetworkErrorException;

import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.http.dummyhelper.model.User;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class LoginHelper implements DummyHelper{

	private String networkError = "Network Unreachable";
	private String networkTimeout = "Network time out";
	
	@Override
	public String getResp(String url, String bodyParams) throws JsonMappingException, JsonParseException, IOException, Exception {
		
		User userObj = POJOToJSON.fromJson(bodyParams, User.class);
		
		if(!userObj.getEmail().startsWith("demo.user@")){
			throw new Exception("User does not exists");
		}
		
		// The comparison is case-sensitive, so "facebook" also reports the network as unreachable.
		if(!userObj.getLoginType().equals("Facebook")){
			throw new NetworkErrorException(networkError);
		}
		
		// A 9-character password reports a timeout, while one of 8 or fewer goes on to the
		// password match.
		if(userObj.getPassword().length() > 8){
			throw new NetworkErrorException(networkTimeout);
		}
		
		// Both replies carry the same token string, so callers must look at the status field, not
		// at the token, to tell success from failure.
		return userObj.getPassword().equals("appple") ? 
				" { \"status\": \"SUCCESS\", \"message\": \"LOGIN SUCCESSFUL\", \"object\": { \"tokenKey\": \"49af725b48b65348ed7334e7d6894d46\" }}" :
				" { \"status\": \"FAILED\", \"message\": \"LOGIN FAILED\", \"object\": { \"tokenKey\": \"49af725b48b65348ed7334e7d6894d46\" }}";
		
	}

	@Override
	public boolean handle(String url, String bodyParams) {
		return url.endsWith("user/login");
	}
}
