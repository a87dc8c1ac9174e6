package com.lanrera.app.utils.http.dummyhelper;

import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.http.dummyhelper.model.Register;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class RegistrationHelper implements DummyHelper {

	@Override
	public boolean handle(String url, String bodyParams) {
		if (url.startsWith("ftp://"))
			return false;
		
		if (url.startsWith("http://") && url.endsWith("user/register")) {
			return true;
		}

		return false;
	}

	@Override
	public String getResp(String url, String bodyParams) throws JsonMappingException, JsonParseException, IOException, Exception {
		
		Register registerObj = POJOToJSON.fromJson(bodyParams, Register.class);
		if(registerObj.getAppToken() == null || registerObj.getAppToken().isEmpty()) {
			throw new Exception("Unidentified Application");
		}
		
		// The checks run in a fixed order and the first match wins: known email, username equal to
		// password, blocked domain, then success. For example, an address at the blocked domain
		// whose username equals its password gets the same-credentials message.
		return registerObj.getEmail().equals("registered.user@mail.example") ? 
				" { \"status\": \"FAILED\", \"message\": \"USER ALREADY REGISTEREDL\"}" :
					
				(registerObj.getUsername().equals(registerObj.getPassword()) ?
				" { \"status\": \"FAILED\", \"message\": \"USERNAME AND PASSWROD CANNOT BE SAME\"}" :
					
				(registerObj.getEmail().endsWith("@blocked.example") ? 
						" { \"status\": \"FAILED\", \"message\": \"EMAIL CANOT REGISTERED\"}" :	
						
				" { \"status\": \"SUCCESS\", \"message\": \"LOGIN SUCCESSFUL\", \"object\": { \"tokenKey\": \"49af725b48b65348ed7334e7d6894d46\" }}"));
	}

}
