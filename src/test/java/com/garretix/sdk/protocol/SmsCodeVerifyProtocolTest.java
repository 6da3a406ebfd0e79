package com.garretix.sdk.protocol;

import static org.junit.Assert.assertEquals;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.protocollManager.SdkTestBase;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class SmsCodeVerifyProtocolTest extends SdkTestBase {

	@Test
	public void theCodeLastSentVerifiesAndAnotherIsRefused() throws Exception {
		registerDevice();
		String mobile = newMobile();
		Result sent = new Result();
		ProtocolManager.getInstance().getCaptcha(mobile, "0", sent);
		assertEquals(0, await(sent).code);
		String code = server.smsCode(mobile);
		assertEquals(0, verify(mobile, code).code);
		Result wrong = verify(mobile, code.equals("0000") ? "0001" : "0000");
		assertEquals(Contants.OTHER_ERROR, wrong.code);
		assertEquals("验证码错误", wrong.data);
	}

	/** As a game sends it. */
	private Result verify(String mobile, String smsCode) throws Exception {
		Result r = new Result();
		SmsCodeVerifyProtocol verify = new SmsCodeVerifyProtocol(r);
		verify.addParam(new BasicNameValuePair("mobile", mobile));
		verify.addParam(new BasicNameValuePair("sms_code", smsCode));
		verify.sendRequest("post");
		return await(r);
	}
}
