/*
 * Stands in for network posts by returning canned JSON: postData offers the URL and body to each
 * helper in the order init added them. The first helper whose handle accepts builds the response,
 * and if none accepts, null is returned.
 */
package com.lanrera.app.utils.http;

import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.http.dummyhelper.DummyHelper;
import com.lanrera.app.utils.http.dummyhelper.LoginHelper;
import com.lanrera.app.utils.http.dummyhelper.RegistrationHelper;

import java.util.ArrayList;
import java.util.List;

public class DummyJsonPost implements JsonPost{

	private  List<DummyHelper> helpers;
	public  DummyJsonPost(){
		init();
	}
	/**
	 * Replaces the helper list, so calling init again resets it to just the login and registration
	 * helpers.
	 */
	public  void init(){
		helpers = new ArrayList<DummyHelper>();
		helpers.add(new LoginHelper());
		helpers.add(new RegistrationHelper());
	}
	
	@Override
	public String postData(String dummyUrl, String bodyParams) throws Exception {
		
		for(DummyHelper dummyHelper : helpers){
			if(dummyHelper.handle(dummyUrl, bodyParams)){
				return dummyHelper.getResp(dummyUrl, bodyParams);
			}
		}
		return null;
	}

}
